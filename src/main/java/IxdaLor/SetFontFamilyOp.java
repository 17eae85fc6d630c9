/*
 * Sets the font family for a "setFontFamily" instruction. The name is taken from index 0 and
 * applied to both the stroke and the fill paint, so text drawn either way uses it.
 */
package IxdaLor;

import android.graphics.Canvas;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 设置字体指令
 */
public final class SetFontFamilyOp implements CanvasOp {

    @Override
    public final String getName() {
        return "setFontFamily";
    }

    /**
     * 应用
     * 给描边和填充画笔设置同一个字体
     *
     * @param data 数据
     */
    @Override
    public final boolean apply(CanvasContext context, Canvas canvas, JSONArray data) {

        // An empty array returns false and leaves both paints unchanged.
        if (data.length() == 0) {
            return false;
        }

        try {
            // A JSONException here is caught below and returns false before either paint is
            // touched.
            String family = data.getString( 0 );
            context.strokePaint.setFontFamily( family );
            context.fillPaint.setFontFamily( family );
            return true;
        } catch (JSONException error) {
            return false;
        }
    }

}
