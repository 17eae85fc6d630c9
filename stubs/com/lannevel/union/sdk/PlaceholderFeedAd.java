package com.lannevel.union.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lannevel.adx.sdk.ReportEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a filled feed ad of the ad union (an ad service is not rebuilt): a plain placeholder
 * view. Its first render reports "ad_show" and each click "ad_click" to the report engine the app
 * handed in, with the slot and the source.
 */
class PlaceholderFeedAd extends UnionFeedAd {
    static final String SOURCE = "union";

    private final long slotId;
    private final ReportEngine reportEngine;
    private TextView view;
    private boolean shown;

    PlaceholderFeedAd(Context context, long slotId, ReportEngine reportEngine) {
        this.slotId = slotId;
        this.reportEngine = reportEngine;
        view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x60, 0x7D, 0x8B));
        view.setMinHeight((int) (80 * context.getResources().getDisplayMetrics().density));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("ad_click");
            }
        });
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void render() {
        if (view != null && !shown) {
            shown = true;
            report("ad_show");
        }
    }

    @Override
    public void release() {
        view = null;
    }

    private void report(String event) {
        if (reportEngine != null) {
            Map<String, String> params = new HashMap<>();
            params.put("slot_id", String.valueOf(slotId));
            params.put("source", SOURCE);
            reportEngine.onEvent(event, params);
        }
    }
}
