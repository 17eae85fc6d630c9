/*
 * Rotates the canvas for a "rotate" instruction, taking the angle in radians.
 */
package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;

/**
 * 旋转画布指令
 */
public final class RotateOp implements CanvasOp {

    @Override
    public final String getName() {
        return "rotate";
    }

    /**
     * 应用
     * 参数为弧度，转换成角度后旋转画布
     *
     * @param data 数据
     */
    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray data) {

        // An empty array rotates nothing and returns false.
        if (data.length() <= 0) return false;

        double angle = (float) data.optDouble( 0 );

        // Radians to degrees: π/2 becomes 90, and the canvas turns by that amount about its
        // current origin.
        canvas.rotate( (float) (angle / Math.PI * 180.0) );
        // 旋转

        return true;

    }

}
