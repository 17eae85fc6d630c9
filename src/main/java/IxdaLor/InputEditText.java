/*
 * Builds and restyles a native text input from a JSON description, places it on a parent layout
 * and reports what happens to it to an InputListener. The static create reads the length limit,
 * style and placeholder, adds the view to the parent and only then calls onInputCreated. After
 * that, each text edit and focus change goes to the same listener. applyStyle repeats the style
 * step on a live view and also moves and resizes it through its layout params. A keyboard bar with
 * a done button is inflated per instance and is detached whenever the keyboard is hidden or
 * changes height.
 */
package IxdaLor;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.dralerio.weappimpl.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InputEditText extends AppCompatEditText implements NativeViewManager.KeyboardHeightListener {
    /**
     * Receives every callback. It is set once in the constructor and used without a null check, so
     * callers must pass a non-null listener.
     */
    InputListener listener;
    private FrameLayout completeBar;
    /**
     * Taken from the JSON "inputId" (0 when absent) and read back through getInputId. setInputId
     * can replace it later.
     */
    private int inputId;

    public interface InputListener {

        void onInputCreated(InputEditText editText);

        void onInputTextChanged(InputEditText editText);

        void onInputFocusChanged(InputEditText editText, boolean foucsed);
    }

    public InputEditText(Context context, int id, InputListener listener) {
        super(context);
        this.listener = listener;
        this.inputId = id;
        // Zero padding makes the text start at the view's edges, so the JSON style alone decides
        // spacing and position.
        setPadding(0, 0, 0, 0);
        // afterTextChanged runs after every change to the text, including programmatic setText
        // calls.
        addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                InputEditText.this.listener.onInputTextChanged(InputEditText.this);
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputEditText.this.listener.onInputFocusChanged(InputEditText.this, hasFocus);
            }
        });

        // A null root leaves the bar without a parent. Its done button closes the keyboard through
        // hideKeyboard.
        completeBar = (FrameLayout) inflate(context, R.layout.weapp_soft_complete, null);
        completeBar.findViewById(R.id.weapp_complete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
    }


    public static InputEditText create(JSONObject json, ViewGroup parent, InputListener listener) {
        JSONObject styleJson = null;
        try {
            // getJSONObject throws when "style" is absent or not an object. styleJson then stays
            // null and is passed that way to LayoutParamsUtils below.
            styleJson = json.getJSONObject("style");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Context context = parent.getContext();
        InputEditText editText = new InputEditText(context, json.optInt("inputId", 0), listener);
        int maxLength = json.optInt("maxLength", -1);
        // A missing or non-positive maxLength (default -1) means no limit. For example, 140 caps
        // input at 140 characters and replaces any earlier filters.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        JSONObject style = json.optJSONObject("style");
        if (style != null) {
            // lineSpace is added as extra pixels between lines with a multiplier of 1. It defaults
            // to 6.8.
            float lineSpacingExtra = (float) style.optDouble("lineSpace", 6.8f);
            editText.setLineSpacing(lineSpacingExtra, 1);
            float density = DensityUtils2.getDensity(context);

            int minHeight = style.optInt("minHeight", 0);
            int maxHeight = style.optInt("maxHeight", 0);

            // Heights are scaled by screen density, and 0 leaves the current limit unchanged. For
            // example, minHeight 40 at density 3.0 becomes 120 px.
            if (minHeight != 0) {
                editText.setMinHeight((int) (minHeight * density));
            }
            if (maxHeight != 0) {
                editText.setMaxHeight((int) (maxHeight * density));
            }

            int fontSize = style.optInt("fontSize", 17);
            // setTextSize with a single argument takes scaled pixels (sp).
            editText.setTextSize(fontSize);

            String colorStr = style.optString("color", "#000000");
            // Color.parseColor throws IllegalArgumentException for an unrecognised string. Text
            // defaults to opaque black and the background to fully transparent.
            editText.setTextColor(Color.parseColor(colorStr));
            String backgroundColorStr = style.optString("backgroundColor", "#00000000");
            editText.setBackgroundColor(Color.parseColor(backgroundColorStr));

            String textAlign = style.optString("textAlign", "left");
            // Any other textAlign value leaves the gravity as it was.
            switch (textAlign) {
                case "left":
                    editText.setGravity(Gravity.START | Gravity.TOP);
                    break;
                case "right":
                    editText.setGravity(Gravity.END | Gravity.TOP);
                    break;
                case "center":
                    editText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;
            }
        }

        String hint = json.optString("placeholder", "");
        // An absent placeholder sets an empty hint.
        editText.setHint(hint);

        JSONObject placeholderStyle = json.optJSONObject("placeholderStyle");
        if (placeholderStyle != null) {
            String placeholderColor = placeholderStyle.optString("color", "#000000");
            editText.setHintTextColor(Color.parseColor(placeholderColor));
        }

        // Width 0 and WRAP_CONTENT height are passed along with the style to build the params for
        // the parent's layout type.
        ViewGroup.LayoutParams params = LayoutParamsUtils.createLayoutParams(parent, styleJson,
            0, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(editText, params);

        // The listener is called only after the view is attached to the parent.
        listener.onInputCreated(editText);
        return editText;
    }

    public int getInputId() {
        return inputId;
    }

    public void setInputId(int inputId) {
        this.inputId = inputId;
    }

    public void hideKeyboard() {
        ((ViewGroup) getParent()).removeView(completeBar);
        // Clearing focus fires the focus listener with false before the soft keyboard is asked to
        // close.
        clearFocus();
        InputMethodManager manager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null) {
            manager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Implements TextWatcher with no-op bodies, so callers override only the callback they need.
     */
    abstract class EmptyTextWatcher implements TextWatcher {
        @Override
        @SuppressWarnings("EmptyMethod")
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        @SuppressWarnings("EmptyMethod")
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        @SuppressWarnings("EmptyMethod")
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Applies the same style keys as create, then writes geometry into the current layout params.
     * A null style changes nothing.
     */
    public void applyStyle(JSONObject style) {
        if (style != null) {
            float lineSpacingExtra = (float) style.optDouble("lineSpace", 6.8f);
            setLineSpacing(lineSpacingExtra, 1);
            float density = DensityUtils2.getDensity(getContext());

            int minHeight = style.optInt("minHeight", 0);
            int maxHeight = style.optInt("maxHeight", 0);
            if (minHeight != 0) {
                setMinHeight((int) (minHeight * density));
            }
            if (maxHeight != 0) {
                setMaxHeight((int) (maxHeight * density));
            }

            int fontSize = style.optInt("fontSize", 17);
            setTextSize(fontSize);

            String colorStr = style.optString("color", "#000000");
            setTextColor(Color.parseColor(colorStr));
            String backgroundColorStr = style.optString("backgroundColor", "#00000000");
            setBackgroundColor(Color.parseColor(backgroundColorStr));

            String textAlign = style.optString("textAlign", "left");
            switch (textAlign) {
                case "left":
                    setGravity(Gravity.START | Gravity.TOP);
                    break;
                case "right":
                    setGravity(Gravity.END | Gravity.TOP);
                    break;
                case "center":
                    setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;
            }

            // optInt returns 0 for absent keys, so a missing width sets the width to 0 px.
            int width = style.optInt("width");
            int height = style.optInt("height");
            int top = style.optInt("top");
            int left = style.optInt("left");
            ViewGroup.LayoutParams rawParams = getLayoutParams();
            if (rawParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rawParams;
                params.width = (int) (width * density);
                // A height of 0 or less falls back to WRAP_CONTENT. For example, width 200 and
                // height 0 at density 2.0 give 400 px by wrap-content, with left and top becoming
                // margins.
                params.height = height > 0 ? (int) (height * density) : FrameLayout.LayoutParams.WRAP_CONTENT;
                params.leftMargin = (int) (left * density);
                params.topMargin = (int) (top * density);
                setLayoutParams(params);
            } else if (rawParams instanceof AbsoluteLayout.LayoutParams) {
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) rawParams;
                params.width = (int) (width * density);
                params.height = height > 0 ? (int) (height * density) : FrameLayout.LayoutParams.WRAP_CONTENT;
                params.x = (int) (left * density);
                params.y = (int) (top * density);
                setLayoutParams(params);
            }
        }
    }

    /**
     * The bar is detached first on every call. An unfocused input then stops there, and a focused
     * one loses focus only when the keyboard has closed, which sends false to the listener.
     */
    @Override
    public void onKeyboardHeightChanged(boolean visible, int height) {
        ((ViewGroup) getParent()).removeView(completeBar);
        if (!hasFocus()) {
            return;
        }
        if (!visible) {
            clearFocus();
        }
    }
}
