/*
 * Handles the setStrokeStyle canvas command by reading a style type from args and installing a
 * linear gradient, a radial gradient or a solid color on the context's stroke paint. Coordinates
 * pass through DisplayUtil.readDpToPx and colors through DisplayUtil.parseColor. apply returns
 * false on malformed args and true otherwise, including for unrecognised types, which leave the
 * paint unchanged.
 */
package IxdaLor;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import org.json.JSONArray;

public final class StrokeStyleCommand implements CanvasOp {

    @Override
    public final String getName() {
        return "setStrokeStyle";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        if (args.length() < 2) {
            return false;
        }
        String styleType = args.optString(0);
        if ("linear".equalsIgnoreCase(styleType)) {
            if (args.length() < 3) {
                return false;
            }
            JSONArray convertArray = args.optJSONArray(1);
            // The four entries are the start point x0, y0 and the end point x1, y1.
            if (convertArray == null || convertArray.length() < 4) {
                return false;
            }
            float x0 = DisplayUtil.readDpToPx(convertArray, 0);
            float y0 = DisplayUtil.readDpToPx(convertArray, 1);
            float x1 = DisplayUtil.readDpToPx(convertArray, 2);
            float y1 = DisplayUtil.readDpToPx(convertArray, 3);
            JSONArray stopArray = args.optJSONArray(2);
            if (stopArray == null || stopArray.length() < 2) {
                return false;
            }
            // Both arrays are sized to the stop count, so a stop with fewer than two entries keeps
            // offset 0 and color 0 in its slot.
            int[] colors = new int[stopArray.length()];
            float[] stopArg = new float[stopArray.length()];
            for (int i = 0; i < stopArray.length(); i++) {
                JSONArray stop = stopArray.optJSONArray(i);
                if (stop.length() >= 2) {
                    // Each stop is read as an offset then a color array, so stops [[0,c1],[1,c2]]
                    // give positions {0,1} and colors {c1,c2}.
                    stopArg[i] = (float) stop.optDouble(0);
                    colors[i] = DisplayUtil.parseColor(stop.optJSONArray(1));
                }
            }
            // CLAMP repeats the end colors beyond the ends of the gradient.
            context.strokePaint.setShader(new LinearGradient(x0, y0, x1, y1, colors, stopArg, Shader.TileMode.CLAMP));
            return true;
        } else if ("radial".equalsIgnoreCase(styleType)) {
            if (args.length() < 3) {
                return false;
            }
            JSONArray circleArray = args.optJSONArray(1);
            if (circleArray == null || circleArray.length() < 3) {
                return false;
            }
            // Indices 0 to 2 are read as centre and radius.
            float centerX = DisplayUtil.readDpToPx(circleArray, 0);
            float centerY = DisplayUtil.readDpToPx(circleArray, 1);
            float radius = DisplayUtil.readDpToPx(circleArray, 2);
            // A zero or negative radius is rejected before any stop is read.
            if (radius <= 0) {
                return false;
            }
            JSONArray stopArray2 = args.optJSONArray(2);
            if (stopArray2 == null || stopArray2.length() < 2) {
                return false;
            }
            int[] colors2 = new int[stopArray2.length()];
            float[] stopArg2 = new float[stopArray2.length()];
            for (int i2 = 0; i2 < stopArray2.length(); i2++) {
                JSONArray stop2 = stopArray2.optJSONArray(i2);
                if (stop2.length() >= 2) {
                    stopArg2[i2] = (float) stop2.optDouble(0);
                    colors2[i2] = DisplayUtil.parseColor(stop2.optJSONArray(1));
                }
            }
            context.strokePaint.setShader(new RadialGradient(centerX, centerY, radius, colors2, stopArg2, Shader.TileMode.CLAMP));
            return true;
        } else if ("normal".equalsIgnoreCase(styleType)) {
            JSONArray normalColor = args.optJSONArray(1);
            if (normalColor == null || normalColor.length() < 4) {
                return false;
            }
            // Clearing the shader lets the solid color take effect; otherwise an earlier gradient
            // would keep painting.
            context.strokePaint.setShader(null);
            context.strokePaint.setColor(DisplayUtil.parseColor(normalColor));
            return true;
        } else {
            // An unknown style type counts as success and leaves the paint untouched.
            return true;
        }
    }
}
