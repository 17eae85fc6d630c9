/*
 * Fills the path that the shared PathBuilder builds from the JSON arguments, using the context's
 * fill paint, and returns true once it is drawn.
 */
package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Path;

import org.json.JSONArray;

public final class FillPathOperation implements CanvasOp
{
    @Override
    public final String getName()
    {
        return "fillPath";
    }

    @Override
    public final boolean apply(final CanvasContext ctx, final Canvas canvas, final JSONArray args)
    {
        Path path = PathBuilder.Holder.instance.buildPath(args);
        canvas.drawPath(path, ctx.fillPaint);
        return true;
    }

}
