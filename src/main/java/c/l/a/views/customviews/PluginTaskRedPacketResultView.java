/*
 * A RelativeLayout that shows a red-packet result panel, starting hidden and playing a 400 ms
 * fade-and-scale-in each time it is made visible. Callers fill it through setData, which picks the
 * texts and picture and wires the main button, and register a CloseListener that both the close
 * button and the main button notify. When the yomob flag is 1, the main button also asks
 * ApkContentProvider, through ProviderCaller, to run method_open_yomonb with from=daily.
 */
package c.l.a.views.customviews;

import IxdaLor.ProviderCaller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;

public class PluginTaskRedPacketResultView extends RelativeLayout {

    private View root_view;
    private TextView button;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private ImageView topImg;
    /**
     * setData has its own money parameter that shadows this field, so the amount shown comes from
     * the argument and not from here.
     */
    public double money;

    public PluginTaskRedPacketResultView(Context context) {
        this(context, null);
    }

    public PluginTaskRedPacketResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.plugin_task_open_redpacket_layout, this);
        root_view = findViewById(R.id.root_content);
        button = (TextView) findViewById(R.id.button);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        topImg = (ImageView) findViewById(R.id.top_img);
        // Goes through the override below, but GONE does not start the animation, so the panel is
        // built hidden without animating.
        setVisibility(GONE);
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setCloseListener may be called after
                // construction; while it is null, a tap does nothing.
                if (closeListener != null) {
                    closeListener.close();
                }
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each VISIBLE call starts a new animator from 0, even if the view is already visible, so
        // repeated calls replay the entry.
        if (visibility == VISIBLE) {
            startShowAnim();
        }
    }

    private void startShowAnim() {
        // One value from 0 to 1 drives alpha and both scales of root_view, so the panel grows from
        // nothing while fading in; the outer view itself is not scaled.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startF, endF);
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new SpringInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                root_view.setAlpha(f);
                root_view.setScaleX(f);
                root_view.setScaleY(f);
            }
        });
        valueAnimator.start();

    }

    /**
     * With yomob equal to 1, fixed texts and a picture are used, and text2 and text3 are not
     * touched. Otherwise the button reads OK and text2 is built from the scores and money.
     */
    public void setData(double money, String desc, long skuId, final long newbie_score, final long yomob, final long chargelockscreen_score) {
        if (yomob == 1) {
            text1.setText(getContext().getString(R.string.open_yomob_desc));
            text2.setText(getContext().getString(R.string.open_yomob_desc2));
            button.setText(getContext().getString(R.string.go_to_yomob));
            topImg.setImageResource(R.drawable.redpacket_yomonb_plugin);
        } else {

            button.setText(getContext().getString(R.string.ok));
            // Cases: newbie and lock-screen scores both positive gives "coins+coins"; only newbie
            // gives "money+coins"; only lock-screen gives its coins alone; neither gives money
            // alone. For example, money 1.5 and newbie 50 give the money string of "1.5", then
            // "+", then the flash_coin string of "50".
            if (newbie_score > 0) {
                String nb = String.format(getContext().getString(R.string.flash_coin), newbie_score + "");

                if (chargelockscreen_score > 0) {
                    String fc = String.format(getContext().getString(R.string.flash_coin), chargelockscreen_score + "");
                    text2.setText(fc + "+" + nb);
                } else {
                    String ron = String.format(getContext().getString(R.string.money), money + "");
                    text2.setText(ron + "+" + nb);
                }
            } else if (chargelockscreen_score > 0) {
                String fc = String.format(getContext().getString(R.string.flash_coin), chargelockscreen_score + "");
                text2.setText(fc);
            } else {
                String ron = String.format(getContext().getString(R.string.money), money + "");
                text2.setText(ron);
            }


            // A null or empty desc leaves text3 showing whatever it held before.
            if (!TextUtils.isEmpty(desc)) {
                text3.setText(desc);
            }

        }
        // Each call replaces the previous button listener; the final yomob value is captured for
        // this click.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.close();
                }
                // The panel is closed first, then the provider call runs; any exception from that
                // call is printed and swallowed so the click cannot crash.
                if (yomob == 1) {
                    try {
                        Bundle param = new Bundle();
                        param.putString("from", "daily");
                        ProviderCaller.call(getContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_open_yomonb", null, param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private static final float startF = 0.0f, endF = 1.0f;

    private CloseListener closeListener;

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface CloseListener {
        void close();
    }
}
