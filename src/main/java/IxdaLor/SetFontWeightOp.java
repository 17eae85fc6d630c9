/*
 * Sets the text weight for a "setFontWeight" instruction. The value at index 0 turns fake bold on
 * or off on both the stroke and the fill paint.
 */
package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 设置字体粗细指令
 */
public final class SetFontWeightOp implements CanvasOp {

    @Override
    public final String getName() {
        return "setFontWeight";
    }

    /**
     * 应用
     * normal 取消加粗，bold 加粗，其他值不处理
     *
     * @param data 数据
     */
    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray data) {

        /**
         * 参数为空
         */
        if (data.length() == 0) {
            return false;
        }

        try {

            // A JSONException while reading index 0 returns false and changes nothing.
            String weight = data.getString( 0 );

            // Only "normal" and "bold" are matched, case-sensitively. Any other value, such as
            // "600" or "Bold", changes neither paint, yet the method still returns true.
            switch (weight) {
                case "normal":
                    context.strokePaint.setFakeBoldText( false );
                    context.fillPaint.setFakeBoldText( false );
                    break;
                case "bold":
                    context.strokePaint.setFakeBoldText( true );
                    context.fillPaint.setFakeBoldText( true );
                    break;
            }

            return true;

        } catch (JSONException error) {
            return false;
        }

    }

}
