/*
 * Appends a circular arc to a path for an "arc" path instruction. It reads the centre and radius
 * (dp to pixels), start and end angles in radians, and an optional anticlockwise flag at index 5.
 * The two angles become a start angle and a signed sweep in degrees, which is positive for
 * clockwise and negative for anticlockwise. arcTo then joins the arc to the path's current point.
 */
package IxdaLor;

import android.graphics.Path;
import android.graphics.RectF;

import org.json.JSONArray;

/**
 * 路径圆弧指令
 */
public final class ArcPathOp implements PathOp {
    @Override
    public final String getName() {
        return "arc";
    }

    /**
     * 应用
     *
     * @param path 路径
     * @param args 圆心、半径、起止弧度和是否逆时针
     */
    @Override
    public final boolean apply(Path path, JSONArray args) {
        if (args.length() < 5) {
            return false;
        } else {
            float x = DisplayUtil.readDpToPx( args, 0 );
            float y = DisplayUtil.readDpToPx( args, 1 );
            float r = DisplayUtil.readDpToPx( args, 2 );
            float x1 = x - r;
            float y1 = y - r;
            float x2 = x + r;
            float y2 = y + r;
            float startAngle = (float) Math.toDegrees( (double) ((float) args.optDouble( 3 )) );
            float endAngle = (float) Math.toDegrees( (double) ((float) args.optDouble( 4 )) );
            float fullCircle = 360.0F;
            float full;
            float getIn360;
            float s;
            float e;
            float diff;
            // optBoolean gives false when index 5 is absent, so five values mean clockwise.
            if (args.optBoolean( 5 )) {
                // If the start lies at least a full turn past the end, the anticlockwise sweep is
                // a whole circle of -360.
                if (startAngle - endAngle >= fullCircle) {
                    full = -360.0F;
                } else {
                    // Java's % keeps the sign of the dividend, so negative angles are shifted up
                    // into [0, 360); -90 becomes 270.
                    getIn360 = startAngle % 360.0F;
                    s = endAngle % 360.0F;
                    if (getIn360 < 0.0F) {
                        getIn360 += 360.0F;
                    }

                    if (s < 0.0F) {
                        s += 360.0F;
                    }

                    // The anticlockwise sweep lands in [-360, 0). Start 90 and end 0 give -90,
                    // start 0 and end 90 give 90-0-360 = -270, and equal angles give -360.
                    if (s >= getIn360) {
                        diff = s - getIn360 - 360.0F;
                    } else {
                        diff = s - getIn360;
                    }

                    full = diff;
                }
            } else if (endAngle - startAngle >= 360.0F) {
                full = 360.0F;
            } else {
                getIn360 = startAngle % 360.0F;
                s = endAngle % 360.0F;
                if (getIn360 < 0.0F) {
                    getIn360 += 360.0F;
                }

                if (s < 0.0F) {
                    s += 360.0F;
                }

                // The clockwise sweep lands in [0, 360). Start 90 and end 0 give 0+360-90 = 270,
                // and equal angles give 0.
                if (s >= getIn360) {
                    diff = s;
                } else {
                    diff = s + 360.0F;
                }

                diff -= getIn360;
                full = diff;
            }

            e = full % fullCircle;
            double radiusValue = (double) r;
            // 360/(2πr) is the angle that one pixel of arc length spans; r = 57.3 px gives about 1
            // degree.
            float pixelPerDegree = (float) (360.0 / (Math.PI * radiusValue * 2.0));
            // If the sweep modulo 360 is within that one-pixel angle of zero (a zero sweep or a
            // whole circle), addArc also adds the arc as its own contour after arcTo.
            if (!(e > pixelPerDegree) && !(e < -pixelPerDegree)) {
                path.arcTo( new RectF( x1, y1, x2, y2 ), startAngle, full, false );
                path.addArc( new RectF( x1, y1, x2, y2 ), startAngle, full );
            } else {
                path.arcTo( new RectF( x1, y1, x2, y2 ), startAngle, full, false );
            }

            return true;
        }
    }
}
