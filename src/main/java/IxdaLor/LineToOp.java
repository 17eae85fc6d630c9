/*
 * Appends a straight line from the current point of a path for a "lineTo" instruction. The end
 * point is read as dp and turned into pixels.
 */
package IxdaLor;

import android.graphics.Path;

import org.json.JSONArray;

/**
 * 直线操作
 */
public final class LineToOp implements PathOp {
    @Override
    public final String getName() {
        return "lineTo";
    }

    /**
     * 连线到指定点
     *
     * @param path 路径
     * @param data 数组
     * 
     * @return 应用是否成功
     */
    @Override
    public final boolean apply(Path path, JSONArray data) {
        // Two coordinates are needed; with fewer the path is unchanged and false is returned.
        if (data.length() < 2) {
            return false;
        } else {
            float x = DisplayUtil.readDpToPx( data, 0 );
            float y = DisplayUtil.readDpToPx( data, 1 );
            path.lineTo( x, y );
            return true;
        }
    }

}
