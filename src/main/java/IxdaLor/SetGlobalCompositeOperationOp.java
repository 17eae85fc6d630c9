package IxdaLor;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class SetGlobalCompositeOperationOp implements CanvasOp {
    @Override
    public final String getName() {
        return "setGlobalCompositeOperation";
    }

    private static final Map<String, PorterDuff.Mode> MODES = new HashMap<>();

    static {
        MODES.put("source-over", PorterDuff.Mode.SRC_OVER);
        MODES.put("source-atop", PorterDuff.Mode.SRC_ATOP);
        MODES.put("source-in", PorterDuff.Mode.SRC_IN);
        MODES.put("source-out", PorterDuff.Mode.SRC_OUT);
        MODES.put("destination-over", PorterDuff.Mode.DST_OVER);
        MODES.put("destination-atop", PorterDuff.Mode.DST_ATOP);
        MODES.put("destination-in", PorterDuff.Mode.DST_IN);
        MODES.put("destination-out", PorterDuff.Mode.DST_OUT);
        MODES.put("lighter", PorterDuff.Mode.ADD);
        MODES.put("copy", PorterDuff.Mode.SRC);
        MODES.put("xor", PorterDuff.Mode.XOR);
        MODES.put("multiply", PorterDuff.Mode.MULTIPLY);
        MODES.put("screen", PorterDuff.Mode.SCREEN);
        MODES.put("overlay", PorterDuff.Mode.OVERLAY);
        MODES.put("darken", PorterDuff.Mode.DARKEN);
        MODES.put("lighten", PorterDuff.Mode.LIGHTEN);
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 1) {
            return false;
        }
        PorterDuff.Mode mode = MODES.get(args.optString(0));
        if (mode == null) {
            return false;
        }
        PorterDuffXfermode xfermode = mode == PorterDuff.Mode.SRC_OVER ? null : new PorterDuffXfermode(mode);
        context.strokePaint.setXfermode(xfermode);
        context.fillPaint.setXfermode(xfermode);
        return true;
    }
}
