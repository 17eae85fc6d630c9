package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class RestoreOp implements CanvasOp {
    @Override
    public final String getName() {
        return "restore";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        // Undoes one SaveOp: stroke states come back from saveStack and fill states from
        // restoreStack. Without a matching save nothing changes.
        if (context.saveStack.isEmpty() || context.restoreStack.isEmpty()) {
            return false;
        }
        canvas.restore();
        context.strokePaint = context.saveStack.pop();
        context.fillPaint = context.restoreStack.pop();
        return true;
    }
}
