package c.l.a.views.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import IxdaLor.EventTracker;
import IxdaLor.UserManager;

import c.l.a.R;

import java.util.HashMap;

/**
 * Title bar of the inner pages: back, title, the video search and history entries (shown where
 * the layout sets showVideoEntries), and the user's flash-coin balance.
 */
public class CustomTitleView extends LinearLayout {
    private TextView titleText;
    private TextView coinText;
    public View video_search;
    public View video_history;

    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_title_view_layout, this, true);
        titleText = findViewById(R.id.title_text);
        coinText = findViewById(R.id.coin_text);
        video_search = findViewById(R.id.video_search);
        video_history = findViewById(R.id.video_history);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleView);
        if (a.getBoolean(R.styleable.CustomTitleView_showVideoEntries, false)) {
            video_search.setVisibility(VISIBLE);
            video_history.setVisibility(VISIBLE);
        }
        a.recycle();
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void updateCoin() {
        coinText.setText(String.valueOf(UserManager.getInstance().getFlashCoinBalance()));
    }

    public void reportTitleDisplay(String page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page);
        EventTracker.onEvent("u_title_display", params);
    }
}
