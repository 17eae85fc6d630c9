/*
 * Appends a circular arc to a path for an "arcTo" path instruction. It reads the centre and radius
 * (dp to pixels), start and end angles in radians, and an anticlockwise flag. The angles are
 * turned into a start in degrees and a signed sweep with the same rules as the "arc" path
 * instruction.
 */
package IxdaLor;

import android.graphics.Path;
import android.graphics.RectF;

import org.json.JSONArray;

/**
 * 路径 arcTo 指令
 */
public final class ArcToPathOp implements PathOp {
    @Override
    public final String getName() {
        return "arcTo";
    }

    @Override
    public final boolean apply(Path path, JSONArray data) {

        // Six values are required, so the direction flag must be present; with fewer the path is
        // left unchanged and false is returned.
        if (data.length() < 6) {
            return false;
        }

        float x = DisplayUtil.readDpToPx( data, 0 );
        float y = DisplayUtil.readDpToPx( data, 1 );
        float radius = DisplayUtil.readDpToPx( data, 2 );

        float left = x - radius;
        float top = y - radius;
        float right = x + radius;
        float bottom = y + radius;

        float start = (float) data.optDouble( 3 );
        float end = (float) data.optDouble( 4 );

        float startLevel = (float) Math.toDegrees( start );
        float endLevel = (float) Math.toDegrees( end );

        float inverseDegree = 360.0F;
        float sweep = 0.0F;

        boolean anticlockwise = data.optBoolean( 5 );
        if (anticlockwise) {
            if (startLevel - endLevel >= inverseDegree) {
                sweep = -inverseDegree;
            } else {

                // Both angles are brought into [0, 360) before comparing. Start 0 and end 90
                // anticlockwise give 90-0-360 = -270.
                float sm = startLevel % inverseDegree;
                float em = endLevel % inverseDegree;

                if (sm < 0.0F) sm += 360.0F;
                if (em < 0.0F) em += 360.0F;
                if (em >= sm) {
                    sweep = em - sm - inverseDegree;
                } else {
                    sweep = em - sm;
                }

            }
        } else if (endLevel - startLevel >= inverseDegree) {
            sweep = 360.0F;
        } else {

            float sm = startLevel % inverseDegree;
            float em = endLevel % inverseDegree;

            if (sm < 0.0F) sm += 360.0F;
            if (em < 0.0F) em += 360.0F;

            // Clockwise, an end behind the start wraps a turn forward. Start 270 and end 90 give
            // 90+360-270 = 180.
            if (!(em >= sm)) {
                em += 360.0F;
            }

            sweep = em - sm;

        }

        float sweepRemainder = sweep % inverseDegree;
        double radiusValue = (double) radius;
        float pixelPerDegree = (float) (360.0 / (Math.PI * radiusValue * 2.0));
        // A sweep more than one pixel's angle away from a whole number of turns uses arcTo alone.
        // A near-zero or full-circle sweep also gets a separate addArc contour.
        if ((sweepRemainder > pixelPerDegree) || (sweepRemainder < -pixelPerDegree)) {
            path.arcTo( new RectF( left, top, right, bottom ), startLevel, sweep, false );
        } else {
            path.arcTo( new RectF( left, top, right, bottom ), startLevel, sweep, false );
            path.addArc( new RectF( left, top, right, bottom ), startLevel, sweep );
        }

        return true;

    }

}
