package c.l.a.views.customviews;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * 插件里开红包的结果：金额、说明、闪电币与暴击，点关闭收起
 */
public class ShowRedPacketResultView extends LinearLayout {
    protected final TextView moneyText;
    protected final TextView descText;
    protected final TextView coinText;
    protected final TextView guideText;
    private CloseListener closeListener;

    public interface CloseListener {
        void close();
    }

    public ShowRedPacketResultView(Context context) {
        this(context, null);
    }

    public ShowRedPacketResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.parseColor("#E8453C"));
        moneyText = addText(28);
        descText = addText(15);
        coinText = addText(13);
        guideText = addText(13);
        Button closeButton = new Button(context);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.close();
                }
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView addText(float size) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(size);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public void setData(double money, String desc, long crit, long flashCoin, long yomob, long cash, String guide) {
        moneyText.setText(String.format(Locale.CHINA, "%.2f元", money));
        descText.setText(desc == null ? "" : desc);
        StringBuilder coins = new StringBuilder();
        if (flashCoin > 0) {
            coins.append("+").append(flashCoin).append("闪电币");
        }
        if (crit > 0) {
            coins.append(coins.length() > 0 ? "  " : "").append("暴击+").append(crit);
        }
        if (cash > 0) {
            coins.append(coins.length() > 0 ? "  " : "").append("现金+").append(cash);
        }
        coinText.setText(coins.toString());
        coinText.setVisibility(coins.length() > 0 ? VISIBLE : GONE);
        guideText.setText(guide == null ? "" : guide);
        guideText.setVisibility(TextUtils.isEmpty(guide) ? GONE : VISIBLE);
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
