package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Path;

import org.json.JSONArray;

/**
 * 描边路径指令
 */
public final class StrokePathOp implements CanvasOp {
    @Override
    public final String getName() {
        return "strokePath";
    }

    /**
     * 应用
     * 创建路径 绘制路径
     *
     * @param contextHost context主持人
     * @param canvas      帆布
     * @param data        数据
     * @return boolean
     */
    @Override
    public final boolean apply(CanvasContext contextHost, Canvas canvas, JSONArray data) {
        // The path is rebuilt from the whole description on every call. Null or empty data gives
        // an empty path, which draws nothing.
        Path path = PathBuilder.Holder.instance.buildPath( data );
        // Drawn with the stroke paint, so the current line width, dash and stroke style apply.
        canvas.drawPath( path, contextHost.strokePaint );
        return true;
    }


}
