/*
 * Replaces the canvas matrix with the six-value affine transform given in a, b, c, d, e, f order,
 * so earlier translate or transform calls no longer apply.
 */
package IxdaLor;

import android.graphics.Canvas;
import android.graphics.Matrix;

import org.json.JSONArray;
import org.json.JSONException;

public final class SetTransformOperation implements CanvasOp
{

    @Override
    public final String getName()
    {
        return "setTransform";
    }

    @Override
    public final boolean apply(final CanvasContext ctx, Canvas canvas, JSONArray args)
    {
        // With fewer than six values, or a non-numeric value among the first four that makes
        // getDouble throw, the matrix is left unchanged and false is returned.
        if (args.length() < 6)
        {
            return false;
        }

        try
        {
            float scaleX = (float) args.getDouble(0);
            float skewY = (float) args.getDouble(1);
            float skewX = (float) args.getDouble(2);
            float scaleY = (float) args.getDouble(3);
            float offsetX = DisplayUtil.readDpToPx(args, 4);
            float offsetY = DisplayUtil.readDpToPx(args, 5);

            Matrix matrix = new Matrix();
            matrix.reset();
            // The six values fill the affine matrix directly. Only the offsets are converted
            // from dp to px.
            matrix.setValues(new float[] {scaleX, skewX, offsetX, skewY, scaleY, offsetY, 0f, 0f, 1f});
            // For example, 2, 0, 0, 2, 5, 5 doubles both axes and moves the origin by the px
            // equivalent of 5 dp.
            canvas.setMatrix(matrix);

            return true;
        }
        catch (JSONException e)
        {
        }
        return false;
    }

}
