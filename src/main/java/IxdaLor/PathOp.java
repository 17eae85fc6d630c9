package IxdaLor;

import android.graphics.Path;

import org.json.JSONArray;

/**
 * 路径操作 画路径
 */
public interface PathOp {

    /**
     * 得到名字
     *
     * @return 操作名字
     */
    String getName();

    /**
     * 应用
     *
     * @param path 要画的路径数据
     * @param data 参数数据
     * 
     * @return 应用是否成功
     */
    boolean apply(Path path, JSONArray data);

}
