/*
 * Appends a cubic Bézier curve to a path for a "bezierCurveTo" instruction. The two control points
 * and the end point are read as dp and turned into pixels.
 */
package IxdaLor;

import android.graphics.Path;

import org.json.JSONArray;

/**
 * 贝塞尔曲线
 */
public final class BezierCurveToOp implements PathOp {
    @Override
    public final String getName() {
        return "bezierCurveTo";
    }

    /**
     * 以两个控制点和终点画三次贝塞尔曲线
     *
     * @param path 路径
     * @param data 数组
     * 
     * @return 应用是否成功
     */
    @Override
    public final boolean apply(Path path, JSONArray data) {
        // Six coordinates are needed; with fewer the path is unchanged and false is returned.
        if (data.length() < 6) {
            return false;
        } else {
            float control1x = DisplayUtil.readDpToPx( data, 0 );
            float control1y = DisplayUtil.readDpToPx( data, 1 );
            float control2x = DisplayUtil.readDpToPx( data, 2 );
            float control2y = DisplayUtil.readDpToPx( data, 3 );
            float endpointx = DisplayUtil.readDpToPx( data, 4 );
            float endpointy = DisplayUtil.readDpToPx( data, 5 );
            // The curve starts at the path's current point, so a moveTo or earlier segment decides
            // where it begins.
            path.cubicTo( control1x, control1y, control2x, control2y, endpointx, endpointy );
            return true;
        }
    }
}
