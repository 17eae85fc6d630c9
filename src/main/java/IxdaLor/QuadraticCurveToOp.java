package IxdaLor;

import android.graphics.Path;

import org.json.JSONArray;

/**
 * 二次贝塞尔曲线
 */
public final class QuadraticCurveToOp implements PathOp {

    @Override
    public final String getName() {
        return "quadraticCurveTo";
    }

    @Override
    public final boolean apply(Path path, JSONArray data) {
        // One control point and an end point, four values in dp.
        if (data.length() < 4) {
            return false;
        }
        path.quadTo(DisplayUtil.readDpToPx(data, 0), DisplayUtil.readDpToPx(data, 1),
                DisplayUtil.readDpToPx(data, 2), DisplayUtil.readDpToPx(data, 3));
        return true;
    }
}
