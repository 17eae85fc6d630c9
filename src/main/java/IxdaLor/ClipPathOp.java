package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class ClipPathOp implements CanvasOp {
    @Override
    public final String getName() {
        return "clipPath";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        canvas.clipPath(PathBuilder.Holder.instance.buildPath(args));
        return true;
    }
}
