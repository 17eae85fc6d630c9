/*
 * Starts a new subpath at a given point for a "moveTo" instruction. The point is read as dp and
 * turned into pixels.
 */
package IxdaLor;

import android.graphics.Path;

import org.json.JSONArray;

/**
 * 移动到操作指令
 */
public final class MoveToOp implements PathOp {
    @Override
    public final String getName() {
        return "moveTo";
    }

    /**
     * 移动到指定点
     *
     * @param path 路径
     * @param data 数组
     * 
     * @return 应用是否成功
     */
    @Override
    public final boolean apply(Path path, JSONArray data) {
        // Two coordinates are needed; with fewer the current point is unchanged and false is
        // returned.
        if (data.length() < 2) {
            return false;
        } else {
            float x = DisplayUtil.readDpToPx( data, 0 );
            float y = DisplayUtil.readDpToPx( data, 1 );
            path.moveTo( x, y );
            return true;
        }
    }

}
