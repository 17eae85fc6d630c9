/*
 * Draws a circle wedge onto the canvas for an "arc" instruction. The centre and radius are read as
 * dp and turned into pixels, and the start and end angles are read in radians. The wedge is drawn
 * with the context's stroke paint.
 */
package IxdaLor;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.json.JSONArray;

/**
 * 画弧指令
 */
public final class ArcOp implements CanvasOp {
    @Override
    public final String getName() {
        return "arc";
    }

    /**
     * 应用
     * 按圆心、半径和两个弧度值画扇形
     *
     * @param data 数据
     */
    @Override
    public final boolean apply(CanvasContext contextHost, Canvas canvas, JSONArray data) {

        // Five values are needed (x, y, radius, start, end); with fewer nothing is drawn and false
        // is returned.
        if (data.length() < 5) {
            return false;
        }

        float x = DisplayUtil.readDpToPx( data, 0 );
        float y = DisplayUtil.readDpToPx( data, 1 );
        float radius = DisplayUtil.readDpToPx( data, 2 );

        float left = x - radius;
        float top = y - radius;
        float right = x + radius;
        float bottom = y + radius;

        // The bounding square of the circle; centre (10,10) with radius 5 px gives (5,5)-(15,15).
        RectF oval = new RectF( left, top, right, bottom );

        float start = (float) data.optDouble( 3 );
        float end = (float) data.optDouble( 4 );

        // Radians to degrees: π becomes 180, π/2 becomes 90.
        float startLevel = (float) ((double) start / Math.PI * 180.0);
        // Canvas.drawArc takes a sweep, so the sweep is the fifth value (end angle) minus
        // the start angle.
        float endLevel = (float) ((double) (end - start) / Math.PI * 180.0);

        // useCenter is true, so the arc is closed through the centre into a wedge.
        canvas.drawArc( oval, startLevel, endLevel, true, contextHost.strokePaint );

        return true;

    }

}
