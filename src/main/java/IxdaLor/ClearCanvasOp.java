package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import org.json.JSONArray;

public final class ClearCanvasOp implements CanvasOp {
    @Override
    public final String getName() {
        return "clearCanvas";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (canvas instanceof BitmapCanvas) {
            ((BitmapCanvas) canvas).mBitmap.eraseColor(Color.TRANSPARENT);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        return true;
    }
}
