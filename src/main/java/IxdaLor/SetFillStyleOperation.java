/*
 * Changes the fill paint according to the style name at argument 0: a linear or radial gradient
 * shader, a plain color, or no change for pattern and unknown names. Gradients read their geometry
 * from argument 1 and their color stops from argument 2, where each stop is a position and a color
 * array passed to DisplayUtil.parseColor. A rejected argument leaves the fill paint unchanged and
 * returns false.
 */
package IxdaLor;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import org.json.JSONArray;

import AndyTwoBigNews.CanvasDrawState;

public final class SetFillStyleOperation implements CanvasOp
{

    @Override
    public final String getName()
    {
        return "setFillStyle";
    }

    @Override
    public final boolean apply(final CanvasContext ctx, Canvas canvas, JSONArray args)
    {
        // At least a type and one value are required; the gradient branches also check for a third
        // argument.
        if (args.length() < 2)
        {
            return false;
        }
        String type = args.optString(0);
        CanvasDrawState fill = ctx.fillPaint;
        if ("linear".equalsIgnoreCase(type))
        {
            if (args.length() < 3)
            {
                return false;
            }
            JSONArray vector = args.optJSONArray(1);
            // The vector is start x, start y, end x and end y, each converted from dp.
            if (vector == null || vector.length() < 4)
            {
                return false;
            }
            float sx = DisplayUtil.readDpToPx(vector, 0);
            float sy = DisplayUtil.readDpToPx(vector, 1);
            float dx = DisplayUtil.readDpToPx(vector, 2);
            float dy = DisplayUtil.readDpToPx(vector, 3);
            JSONArray colorStops = args.optJSONArray(2);
            // Android gradients need at least two colors, so a single stop is rejected here.
            if (colorStops == null || colorStops.length() < 2)
            {
                return false;
            }
            // Colors and positions line up by index; a stop with fewer than two entries leaves
            // position 0 and color 0 in its slot.
            int[] colors = new int[colorStops.length()];
            float[] positions = new float[colorStops.length()];
            for (int i = 0; i < colorStops.length(); i++)
            {
                JSONArray st = colorStops.optJSONArray(i);
                if (st.length() >= 2)
                {
                    positions[i] = (float) st.optDouble(0);
                    JSONArray color = st.optJSONArray(1);
                    colors[i] = DisplayUtil.parseColor(color);
                }
            }
            // CLAMP extends the end colors beyond the vector; this branch then reaches the final
            // return true.
            Shader shader = new LinearGradient(sx, sy, dx, dy, colors, positions, Shader.TileMode.CLAMP);
            fill.setShader(shader);
        }
        else if ("radial".equalsIgnoreCase(type))
        {
            if (args.length() < 3)
            {
                return false;
            }
            JSONArray origin = args.optJSONArray(1);
            // The origin is center x, center y and radius, each converted from dp; a radius of
            // zero or less is rejected because RadialGradient requires a positive radius.
            if (origin == null || origin.length() < 3)
            {
                return false;
            }
            float ox = DisplayUtil.readDpToPx(origin, 0);
            float oy = DisplayUtil.readDpToPx(origin, 1);
            float r = DisplayUtil.readDpToPx(origin, 2);
            if (r <= 0)
            {
                return false;
            }
            JSONArray colorStops = args.optJSONArray(2);
            if (colorStops == null || colorStops.length() < 2)
            {
                return false;
            }
            int[] colors = new int[colorStops.length()];
            float[] positions = new float[colorStops.length()];
            for (int i = 0; i < colorStops.length(); i++)
            {
                JSONArray st = colorStops.optJSONArray(i);
                if (st.length() >= 2)
                {
                    positions[i] = (float) st.optDouble(0);
                    JSONArray color = st.optJSONArray(1);
                    colors[i] = DisplayUtil.parseColor(color);
                }
            }
            Shader shader = new RadialGradient(ox, oy, r, colors, positions, Shader.TileMode.CLAMP);
            fill.setShader(shader);
            return true;
        }
        else if ("normal".equalsIgnoreCase(type))
        {
            JSONArray color = args.optJSONArray(1);
            // A color needs at least four components; the shader is cleared first so an earlier
            // gradient does not hide the plain color.
            if (color == null || color.length() < 4)
            {
                return false;
            }
            fill.setShader(null);
            fill.setColor(DisplayUtil.parseColor(color));
            return true;
        }
        else if ("pattern".equalsIgnoreCase(type))
        {
            // Pattern styles are accepted without changing the paint, and so are unrecognised type
            // names at the final return.
            return true;
        }
        return true;
    }

}
