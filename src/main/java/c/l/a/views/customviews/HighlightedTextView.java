package c.l.a.views.customviews;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with each occurrence of a keyword drawn in a colour.
 */
public class HighlightedTextView extends TextView {

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text, String keyword, int color) {
        if (text == null) {
            text = "";
        }
        SpannableString ss = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
                ss.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(ss);
    }
}
