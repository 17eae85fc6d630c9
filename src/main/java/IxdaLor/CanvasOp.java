package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

/**
 * 画布绘图指令
 * 代表着统一的绘制方法调用，实现类只需要按照这个来实现即可
 */
public interface CanvasOp {

    /**
     * Used as the registry key. A duplicate name makes the later registered op replace the earlier
     * one.
     */
    String getName();

    /**
     * 适用
     * 用环境持有者中的画笔，按参数数据在画布上执行该指令
     *
     * @param contextHost 环境持有者
     * @param canvas      帆布
     * @param data        数据 指令参数数组
     * @return boolean 返回真代表操作成功
     */
    boolean apply(CanvasContext contextHost, Canvas canvas, JSONArray data);

}
