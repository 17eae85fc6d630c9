/*
 * Handles the setFontStyle command by mapping the name in the first argument to a style value set
 * on both the stroke and fill paints.
 */
package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;
import org.json.JSONException;

public final class FontStyleCommand implements CanvasOp {
    @Override
    public final String getName() {
        return "setFontStyle";
    }

    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray args) {
        String style;
        byte b = -1;
        if (args.length() == 0) return false;

        try {
            style = args.getString(0);
            // The hashCode switch picks a case, and equals then confirms the exact text, so a name
            // that matches none leaves b at -1.
            switch (style.hashCode()) {
                case -1657669071:
                    if (style.equals("oblique")) {
                        b = 0;
                        break;
                    }

                case -1178781136:
                    if (style.equals("italic")) {
                        b = 1;
                        break;
                    }

                case -1039745817:
                    if (style.equals("normal")) {
                        b = 2;
                        break;
                    }

            }
        } catch (JSONException ignored) {
            // A first argument that can't be read makes the command fail with false.
            return false;
        }

        // oblique and italic share style 2 and normal gives 0. Any other name changes nothing but
        // still returns true, so an unknown style doesn't fail the command.
        switch (b) {
            case 0:
            case 1:
                context.strokePaint.setFontStyle(2);
                context.fillPaint.setFontStyle(2);
                break;
            case 2:
                context.strokePaint.setFontStyle(0);
                context.fillPaint.setFontStyle(0);
                break;
            default:
                break;
        }

        return true;
    }
}
