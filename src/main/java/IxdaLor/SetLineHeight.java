package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;
import org.json.JSONException;

@Deprecated
public final class SetLineHeight implements CanvasOp { 

    @Override
    public final String getName() {
        return "setLineHeight";
    }

    @Override
    public final boolean apply(CanvasContext state, Canvas canvas, JSONArray args) {
        if (args.length() == 0) {
            return false;
        }
        try {
            DisplayUtil.readRoundedPx(args);
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

}
