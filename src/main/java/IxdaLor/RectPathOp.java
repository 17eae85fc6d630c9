package IxdaLor;

import android.graphics.Path;

import org.json.JSONArray;

/**
 * 矩形路径
 */
public final class RectPathOp implements PathOp {

    @Override
    public final String getName() {
        return "rect";
    }

    @Override
    public final boolean apply(Path path, JSONArray data) {
        // x, y, width and height in dp.
        if (data.length() < 4) {
            return false;
        }
        float x = DisplayUtil.readDpToPx(data, 0);
        float y = DisplayUtil.readDpToPx(data, 1);
        path.addRect(x, y, x + DisplayUtil.readDpToPx(data, 2), y + DisplayUtil.readDpToPx(data, 3), Path.Direction.CW);
        return true;
    }
}
