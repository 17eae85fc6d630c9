/*
 * Fills a rectangle with the context's fill paint, using x, y, width and height read in dp from
 * indexes 0 to 3.
 */
package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

public final class FillRectOperation implements CanvasOp
{
    @Override
    public final String getName()
    {
        return "fillRect";
    }

    @Override
    public final boolean apply(final CanvasContext ctx, final Canvas canvas, final JSONArray args)
    {
        // With fewer than four values nothing is drawn and false is returned; any values after
        // index 3 are ignored.
        if (args.length() < 4)
        {
            return false;
        }

        float x = DisplayUtil.readDpToPx(args, 0);
        float y = DisplayUtil.readDpToPx(args, 1);
        float w = DisplayUtil.readDpToPx(args, 2);
        float h = DisplayUtil.readDpToPx(args, 3);

        canvas.drawRect(x, y, x + w, y + h, ctx.fillPaint);
        return true;
    }

}
