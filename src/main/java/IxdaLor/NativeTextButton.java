package IxdaLor;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 覆盖在页面上的原生文字组件；label 给出文字、颜色（[r,g,b,a] 或 "#rrggbb"）、字号和对齐
 */
public class NativeTextButton extends AppCompatTextView implements ClickGate {

    private final ClickGate.ClickGateHelper clickHandler;
    private int viewId;

    public NativeTextButton(Context context) {
        super(context);
        clickHandler = new ClickGate.ClickGateHelper(this);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Returns null without a viewId.
     */
    public static NativeTextButton create(Context context, JSONObject props) {
        if (!props.has("viewId")) {
            return null;
        }
        NativeTextButton button = new NativeTextButton(context);
        button.viewId = props.optInt("viewId");
        button.updateProps(props);
        return button;
    }

    public int getViewId() {
        return viewId;
    }

    public void setClick(boolean click) {
        clickHandler.enabled = click;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickHandler.setClickListener(listener);
    }

    public void updateProps(JSONObject props) {
        JSONObject label = props.optJSONObject("label");
        if (label == null) {
            return;
        }
        if (label.has("content")) {
            setText(label.optString("content"));
        }
        JSONArray color = label.optJSONArray("color");
        if (color != null) {
            setTextColor(DisplayUtil.parseColor(color));
        } else if (label.has("color")) {
            setTextColor(Color.parseColor(ColorUtils.normalizeColor(label.optString("color"))));
        }
        if (label.has("fontSize")) {
            setTextSize((float) label.optDouble("fontSize"));
        }
        String align = label.optString("textAlign");
        if ("center".equals(align)) {
            setGravity(Gravity.CENTER);
        } else if ("right".equals(align)) {
            setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    @Override
    public void setDoClick(boolean clickable) {
        clickHandler.setClickable(clickable);
    }

    @Override
    public boolean isDoClick() {
        return clickHandler.isDoClick();
    }
}
