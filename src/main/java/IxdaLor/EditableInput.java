package IxdaLor;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * showKeyboard 创建的原生输入框：按 style 的位置（dp）放在固定层上，把输入、确认和键盘高度告诉监听器
 */
public class EditableInput extends AppCompatEditText implements NativeViewManager.KeyboardHeightListener {

    public interface InputListener {
        void onInputCreated(int inputId);

        void onTextUpdated(String text, int cursor);

        void onKeyboardHeight(int keyboardHeight);

        void onConfirm(String text, int cursor);

        void onComplete(String text, int cursor);
    }

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final int inputId;
    private final InputListener listener;
    private boolean settingText;

    private EditableInput(Context context, InputListener listener) {
        super(context);
        this.inputId = nextId.getAndIncrement();
        this.listener = listener;
        setBackground(null);
        setPadding(0, 0, 0, 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set through setTextAndCursor came from the page and is not echoed back.
                if (!settingText) {
                    EditableInput.this.listener.onTextUpdated(s.toString(), getSelectionEnd());
                }
            }
        });
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                EditableInput.this.listener.onConfirm(getText().toString(), getSelectionEnd());
                return true;
            }
        });
    }

    /**
     * Adds the input to parent at style.left/top with style.width/height, all in dp.
     */
    public static EditableInput create(JSONObject props, ViewGroup parent, InputListener listener) {
        Context context = parent.getContext();
        EditableInput input = new EditableInput(context, listener);
        float density = DensityUtils2.getDensity(context);
        JSONObject style = props.optJSONObject("style");
        if (style == null) {
            style = new JSONObject();
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (style.optDouble("width", 0) * density), (int) (style.optDouble("height", 0) * density));
        params.leftMargin = (int) (style.optDouble("left", 0) * density);
        params.topMargin = (int) (style.optDouble("top", 0) * density);
        if (style.has("fontSize")) {
            input.setTextSize((float) style.optDouble("fontSize"));
        }
        if (style.has("color")) {
            input.setTextColor(Color.parseColor(ColorUtils.normalizeColor(style.optString("color"))));
        }
        int maxLength = props.optInt("maxLength", -1);
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if ("number".equals(props.optString("type")) || "digit".equals(props.optString("type"))) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (props.optBoolean("password")) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setTextAndCursor(props.optString("defaultValue", ""), -1);
        parent.addView(input, params);
        return input;
    }

    public static void remove(EditableInput input, ViewGroup parent) {
        parent.removeView(input);
    }

    public int getInputId() {
        return inputId;
    }

    /**
     * Focuses the input, brings up the keyboard and reports the new input id.
     */
    public void requestInputFocus() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
        listener.onInputCreated(inputId);
    }

    /**
     * A cursor outside the text puts it at the end.
     */
    public void setTextAndCursor(String value, int cursor) {
        settingText = true;
        setText(value);
        settingText = false;
        int length = getText().length();
        setSelection(cursor < 0 || cursor > length ? length : cursor);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        clearFocus();
    }

    @Override
    public void onKeyboardHeightChanged(boolean show, int height) {
        if (show) {
            listener.onKeyboardHeight(height);
        } else {
            listener.onComplete(getText().toString(), getSelectionEnd());
        }
    }
}
