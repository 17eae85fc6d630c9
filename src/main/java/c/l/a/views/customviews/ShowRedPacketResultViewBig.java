package c.l.a.views.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * 大红包的开启结果：另外列出这一轮的红包金额，并标出用户拿到的那一个
 */
public class ShowRedPacketResultViewBig extends ShowRedPacketResultView {
    private final TextView arrayText;

    public ShowRedPacketResultViewBig(Context context) {
        this(context, null);
    }

    public ShowRedPacketResultViewBig(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrayText = new TextView(context);
        arrayText.setTextColor(Color.WHITE);
        arrayText.setGravity(Gravity.CENTER);
        addView(arrayText, getChildCount() - 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(double money, String desc, long crit, long flashCoin, long yomob, long cash, String guide, boolean isLandscape) {
        setData(money, desc, crit, flashCoin, yomob, cash, guide);
        setOrientation(isLandscape ? HORIZONTAL : VERTICAL);
    }

    /**
     * redPacketArray 是金额的 JSON 数组，rank 是用户拿到的序号（从 1 开始）
     */
    public void setRedPacketArray(String redPacketArray, int rank) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray array = new JSONArray(redPacketArray);
            for (int i = 0; i < array.length(); i++) {
                if (text.length() > 0) {
                    text.append("  ");
                }
                text.append(i + 1 == rank ? "[" + array.optString(i) + "]" : array.optString(i));
            }
        } catch (Exception e) {
        }
        arrayText.setText(text.toString());
    }
}
