/*
 * Plays the red packet opening sequence as a full-screen overlay and then shows the reward result.
 * A caller may set the public reward fields (yomob, extract_flash_coin, extract_diamond, money)
 * and then calls startOpenRedpacketAnim. That method binds the buttons and fills the reward text
 * for the packet type, either from local fields or from an asynchronous
 * ChannelManager.openRedPacket reply. It then collapses the flaps and, 270 ms later, goes through
 * handlerCritAnim (multiplier above 1) or straight to showOpenedResult. The overridden
 * setVisibility ties showing to startShowAnim and hiding to clearing all per-packet state and
 * notifying the CloseListener. The flash coin overlay starts through two flags, so it begins only
 * when the result screen is done and the reward amounts are known, in whichever order those
 * arrive.
 */
package c.l.a.views.customviews;

import IxdaLor.AdManager;
import IxdaLor.CacheManager;
import IxdaLor.ChannelManager;
import IxdaLor.GuideManager;
import IxdaLor.RedPacketItem;
import IxdaLor.SVGACallback;
import IxdaLor.StatsReporter;
import IxdaLor.UserManager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;
import c.l.a.views.AppBoxRegisterActivity;
import c.l.a.views.AppShareActivity;

import com.opensource.svgaplayer.SVGAImageView;

import java.util.HashMap;
import java.util.Map;

public class OpenRedPacketView extends RelativeLayout {

    private TextView moneyText;
    private View image1;
    private View image2;
    private View image3;
    private View image4;
    private View btn_close;
    private TextView btn_get_money;

    /**
     * Flap sizes recorded in startOpenRedpacketAnim before the collapse animation drives the
     * heights to 0; reset writes them back so the next packet starts from the full-size flaps.
     */
    private int image3Width;
    private int image3Height;
    private int image4Width;
    private int image4Height;
    private View midd_image;
    /**
     * Carries only the 270 ms step that leads to the result screen; hiding the view calls
     * removeCallbacksAndMessages(null), so a close before that delay ends keeps the result from
     * appearing.
     */
    private Handler handler = new Handler();

    private View opened_rootview;
    private View redpacket_content_top_light_crit;
    private View redpacket_content_top_light;
    private View image_red;
    private ImageView redpacket_opened_top_bg;
    private View redpacket_core;
    private View redpacket_crit_viewroot;
    private View show_content_crit_sub;
    private RedPacketItem mRedPacket;
    private TextView red_packet_charge_detail;
    /**
     * 1 switches the view into its lottery-chance variant: different texts, background and button
     * action. It is set by the caller or by the openRedPacket reply and goes back to 0 on every
     * hide.
     */
    public int yomob = 0;
    /**
     * Cleared by reset and by every hide; nothing shown in this class sets it to true.
     */
    public boolean isClickOpenBtn = false;

    private View layer;


    public OpenRedPacketView(Context context) {
        this(context, null);
    }


    /**
     * Builds the view hidden. setClickable(true) makes the overlay consume taps, so touches do not
     * fall through to the screen behind it.
     */
    public OpenRedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setClickable(true);
    }

    private void init() {
        // Inflates the layout into this view itself, so every later findViewById searches the
        // popup's own children.
        LayoutInflater.from(getContext()).inflate(R.layout.open_redpacket_layout, this);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        btn_close = findViewById(R.id.btn_close);
        moneyText = (TextView) findViewById(R.id.money);
        red_packet_charge_detail = (TextView) findViewById(R.id.red_packet_charge_detail);
        btn_get_money = (TextView) findViewById(R.id.btn_get_money);
        midd_image = findViewById(R.id.midd_image);
        opened_rootview = findViewById(R.id.opened_rootview);
        redpacket_content_top_light_crit = findViewById(R.id.redpacket_content_top_light_crit);
        redpacket_content_top_light = findViewById(R.id.redpacket_content_top_light);
        image_red = findViewById(R.id.image_red);
        redpacket_opened_top_bg = (ImageView) findViewById(R.id.redpacket_opened_top_bg);
        redpacket_core = findViewById(R.id.redpacket_core);
        redpacket_crit_viewroot = findViewById(R.id.redpacket_crit_viewroot);
        layer = findViewById(R.id.layer);
        show_content_crit_sub = findViewById(R.id.show_content_crit_sub);
        extra_info = (TextView) findViewById(R.id.extra_info);
        btn_share = (TextView) findViewById(R.id.btn_share);
        // Share opens the share screen and reports the click tagged with the current yomob value,
        // then restores and hides the popup the same way the other buttons do.
        btn_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), AppShareActivity.class));
                StatsReporter.reportLabelEvent("click_share_from_redpacket", "yomob_" + yomob, null);

                reset();
                setVisibility(GONE);
            }
        });
        // Calls the overridden setVisibility, which runs the full hide branch, so btn_share and
        // every other view it touches must already be looked up above. closeListener is still null
        // here, so nothing is notified.
        setVisibility(GONE);
    }

    /**
     * Puts the popup back in its pre-open layout. It hides the result and buttons, restores the
     * flap sizes and moves the multiplier views back to their starting margins so the next slide
     * in showOpenedResult starts from the same place. It also stops both light animations. The
     * buttons call it right before setVisibility(GONE).
     */
    private void reset() {
        findViewById(R.id.show_content).setVisibility(GONE);
        btn_get_money.setVisibility(GONE);
        btn_close.setVisibility(GONE);
        image1.clearAnimation();

        image3.getLayoutParams().width = image3Width;
        image3.getLayoutParams().height = image3Height;
        image4.getLayoutParams().width = image4Width;
        image4.getLayoutParams().height = image4Height;
        image3.requestLayout();
        image4.requestLayout();
        findViewById(R.id.crit_root).setVisibility(GONE);
        red_packet_charge_detail.setVisibility(VISIBLE);
        isClickOpenBtn = false;

        opened_rootview.setVisibility(GONE);
        RelativeLayout.LayoutParams redpacket_crit_viewroot_params = (LayoutParams) redpacket_crit_viewroot.getLayoutParams();
        // Sets the margin back to the start value of the ValueAnimator in showOpenedResult;
        // without this, a second multiplier packet would start its slide from the end position.
        redpacket_crit_viewroot_params.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.redpacket_crit_gold_top_from);
        redpacket_crit_viewroot.requestLayout();

        RelativeLayout.LayoutParams show_content_crit_sub_params = (LayoutParams) show_content_crit_sub.getLayoutParams();
        show_content_crit_sub_params.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.redpacket_crit_text_top_from);
        show_content_crit_sub.requestLayout();


        redpacket_content_top_light_crit.clearAnimation();

        redpacket_content_top_light_crit.setVisibility(GONE);

        redpacket_content_top_light.clearAnimation();
        redpacket_content_top_light.setVisibility(GONE);
    }

    /**
     * Flap layout used for multiplier packets: image_red takes the place of image2 and image4
     * before the show animation.
     */
    private void resetToCritState() {
        image2.setVisibility(INVISIBLE);
        image3.setVisibility(VISIBLE);
        image4.setVisibility(INVISIBLE);
        image_red.setVisibility(VISIBLE);
        redpacket_core.setVisibility(GONE);
    }

    /**
     * Flap layout for ordinary packets; it also shows the opened root with the default top
     * background and hides every multiplier-only view.
     */
    private void resetToNormalState() {
        image2.setVisibility(VISIBLE);
        image3.setVisibility(VISIBLE);
        image4.setVisibility(VISIBLE);
        image_red.setVisibility(GONE);
        opened_rootview.setVisibility(VISIBLE);
        layer.setVisibility(GONE);
        redpacket_opened_top_bg.setVisibility(VISIBLE);
        redpacket_opened_top_bg.setImageResource(R.drawable.redpacket_opened_top_bg);
        redpacket_crit_viewroot.setVisibility(GONE);
        show_content_crit_sub.setVisibility(GONE);
        redpacket_content_top_light_crit.setVisibility(GONE);
        redpacket_core.setVisibility(GONE);
        redpacket_content_top_light.setVisibility(GONE);
    }


    /**
     * Multiplier intermediate screen. It shows "×" plus the multiplier (3 gives "×3") in the large
     * text size, bounces in three gold icons and scales in the crit light. After 2000 ms it
     * shrinks the text to its normal size and moves on to showOpenedResult.
     */
    private void handlerCritAnim() {
        opened_rootview.setVisibility(VISIBLE);

        redpacket_content_top_light_crit.setVisibility(VISIBLE);
        redpacket_content_top_light.clearAnimation();
        redpacket_content_top_light.setVisibility(GONE);
        redpacket_opened_top_bg.setVisibility(INVISIBLE);

        redpacket_crit_viewroot.setVisibility(VISIBLE);
        layer.setVisibility(GONE);
        findViewById(R.id.show_content_crit_sub).setVisibility(VISIBLE);

        TextView show_content_crit_text = (TextView) findViewById(R.id.show_content_crit_text);
        show_content_crit_text.setText(getContext().getString(R.string.redpacket_crit_text));

        final TextView show_content_crit_text1;
        show_content_crit_text1 = (TextView) findViewById(R.id.show_content_crit_text1);
        // Reads the multiplier from mRedPacket, which startOpenRedpacketAnim has just set to the
        // packet being opened.
        show_content_crit_text1.setText("×" + mRedPacket.getExtractCrit());
        show_content_crit_text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.redpacket_crit_text_size));

        View gold1 = findViewById(R.id.gold1_root);
        View gold2 = findViewById(R.id.gold2_root);
        View gold3 = findViewById(R.id.gold3_root);
        View[] x = {gold1, gold2, gold3};

        // All three sets start at the same moment but last 300, 400 and 500 ms (300 + i * 100), so
        // the icons settle one after another.
        for (int i = 0; i < x.length; i++) {

            ObjectAnimator alpha = ObjectAnimator.ofFloat(x[i], "alpha", 0, 1);
            ObjectAnimator scale_y = ObjectAnimator.ofFloat(x[i], "scaleY", 0.4f, 1);
            ObjectAnimator scale_x = ObjectAnimator.ofFloat(x[i], "scaleX", 0.4f, 1);


            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.setDuration(300 + i * 100);
            animSetXY.setInterpolator(new BounceInterpolator());

            animSetXY.playTogether(alpha, scale_y, scale_x);

            animSetXY.start();

        }

        ObjectAnimator alpha = ObjectAnimator.ofFloat(redpacket_content_top_light_crit, "alpha", 0, 1);
        ObjectAnimator scale_y = ObjectAnimator.ofFloat(redpacket_content_top_light_crit, "scaleY", 0, 1);
        ObjectAnimator scale_x = ObjectAnimator.ofFloat(redpacket_content_top_light_crit, "scaleX", 0, 1);

        AnimatorSet animSetXY = new AnimatorSet();


        animSetXY.setDuration(300);

        animSetXY.playTogether(alpha, scale_y, scale_x);


        animSetXY.start();


        // Posted on opened_rootview rather than on handler, so the removeCallbacksAndMessages call
        // in the hide branch does not remove this step.
        opened_rootview.postDelayed(new Runnable() {
            @Override
            final public void run() {

                show_content_crit_text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.redpacket_crit_text_size_normal));
                showOpenedResult();
            }
        }, 2000);
    }

    /**
     * Shared 0-to-1 range used for both alpha and scale, so animated views fade in and grow from
     * nothing to full size at once.
     */
    private static final float startF = 0f;
    private static final float endF = 1f;

    /**
     * Final result screen. For a multiplier above 1 it swaps in the alternate top background,
     * slides the gold and text blocks from their "from" to their "to" margins over 300 ms, and
     * shows the multiplier detail in place of the plain detail. Otherwise it picks a background by
     * yomob or feed diamonds, or bounces in the core with a rotating light. It then labels the
     * main button by packet type, offers sharing for feed packets, and may start the coin overlay.
     */
    private void showOpenedResult() {
        opened_rootview.setVisibility(VISIBLE);
        redpacket_opened_top_bg.setVisibility(VISIBLE);
        redpacket_content_top_light_crit.setVisibility(GONE);
        image2.setVisibility(VISIBLE);

        if (mRedPacket.getExtractCrit() > 1) {


            redpacket_opened_top_bg.setImageResource(R.drawable.redpacket_opened_top_bg1);
            redpacket_content_top_light.setVisibility(GONE);

            layer.setVisibility(VISIBLE);

            image_red.setVisibility(GONE);


            // The params object is captured once as final; each animation frame mutates that same
            // object and requestLayout applies the new top margin.
            final LayoutParams redpacket_crit_viewroot_params = (LayoutParams) redpacket_crit_viewroot.getLayoutParams();
            ValueAnimator va = ValueAnimator.ofInt(getContext().getResources().getDimensionPixelOffset(R.dimen.redpacket_crit_gold_top_from), getContext().getResources().getDimensionPixelOffset(R.dimen.redpacket_crit_gold_top_to));
            va.setDuration(300);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int id = (Integer) animation.getAnimatedValue();
                    redpacket_crit_viewroot_params.topMargin = id;
                    redpacket_crit_viewroot.requestLayout();
                }
            });
            va.start();


            final LayoutParams show_content_crit_sub_params = (LayoutParams) show_content_crit_sub.getLayoutParams();
            ValueAnimator va2 = ValueAnimator.ofInt(getContext().getResources().getDimensionPixelOffset(R.dimen.redpacket_crit_text_top_from), getContext().getResources().getDimensionPixelOffset(R.dimen.redpacket_crit_text_top_to));
            va2.setDuration(300);
            va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int id = (Integer) animation.getAnimatedValue();
                    show_content_crit_sub_params.topMargin = id;
                    show_content_crit_sub.requestLayout();
                }
            });
            va2.start();

            red_packet_charge_detail.setVisibility(GONE);
            findViewById(R.id.crit_red_packet_charge_detail).setVisibility(VISIBLE);
            findViewById(R.id.crit_desc).setVisibility(VISIBLE);

        } else {

            layer.setVisibility(VISIBLE);

            redpacket_crit_viewroot.setVisibility(GONE);
            show_content_crit_sub.setVisibility(GONE);


            // yomob takes precedence over the diamond background, and the core-and-light animation
            // runs only when neither applies.
            if (yomob == 1) {
                redpacket_opened_top_bg.setImageResource(R.drawable.redpacket_yomob);
            } else if ("feed_flow_extract".equals(mRedPacket.getType()) && extract_diamond > 0) {
                redpacket_opened_top_bg.setImageResource(R.drawable.redpacket_diamond);
            } else {
                redpacket_core.setVisibility(VISIBLE);

                // One animator drives alpha and scale of both the core and the light, so they
                // bounce in together over 300 ms.
                ValueAnimator va = ValueAnimator.ofFloat(startF, endF);
                va.setDuration(300);
                va.setInterpolator(new BounceInterpolator());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float setting = (float) animation.getAnimatedValue();
                        redpacket_core.setAlpha(setting);
                        redpacket_core.setScaleX(setting);
                        redpacket_core.setScaleY(setting);
                        redpacket_content_top_light.setAlpha(setting);
                        redpacket_content_top_light.setScaleX(setting);
                        redpacket_content_top_light.setScaleY(setting);
                    }
                });
                va.start();


                redpacket_content_top_light.setVisibility(VISIBLE);

                redpacket_opened_top_bg.setImageResource(R.drawable.redpacket_opened_top_bg);
                redpacket_content_top_light.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
            }
            findViewById(R.id.crit_red_packet_charge_detail).setVisibility(GONE);
            findViewById(R.id.crit_desc).setVisibility(GONE);
            red_packet_charge_detail.setVisibility(VISIBLE);
        }
        btn_close.setVisibility(VISIBLE);
        moneyText.setVisibility(VISIBLE);
        btn_get_money.setVisibility(VISIBLE);


        // Novice packets ask a logged-out user to register. A positive rank adds the ticket line,
        // formatted from R.string.redpacket_ticket with the rank as text.
        if ("novice".equals(mRedPacket.getType())) {
            if (UserManager.getInstance().isLoggedIn()) {
                btn_get_money.setText(getContext().getString(R.string.ok));
            } else {
                btn_get_money.setText(getContext().getString(R.string.register_to_withdraw1));
            }

            if (mRedPacket.rank > 0) {
                extra_info.setVisibility(VISIBLE);
                String write_data = String.format(getContext().getString(R.string.redpacket_ticket), "" + mRedPacket.rank);
                extra_info.setText(write_data);
            } else {
                extra_info.setVisibility(GONE);
            }
        } else {
            // For other types, extra_info is hidden only when no diamonds were awarded, so the
            // diamond line that onSucceed may have filled stays visible.
            if (yomob == 1) {
                btn_get_money.setText("前往抽奖");
            } else if ("redpacket_code".equals(mRedPacket.getType())) {
                btn_get_money.setText("注册并领取");
            } else {
                btn_get_money.setText(getContext().getString(R.string.ok));

                if (extract_diamond <= 0) {
                    extra_info.setVisibility(GONE);
                }

            }

        }


        // Sharing is offered only for feed flow packets outside the lottery variant. Its label
        // comes from the cached share description.
        if ("feed_flow_extract".equals(mRedPacket.getType()) && yomob == 0) {
            btn_share.setVisibility(VISIBLE);

            btn_share.setText(CacheManager.getInstance().getShareApkDesc());
        }

        findViewById(R.id.show_content).setVisibility(VISIBLE);
        findViewById(R.id.crit_root).setVisibility(VISIBLE);

        // Starts the coin overlay here only if the reward is already known; otherwise onSucceed
        // starts it later, because it checks the flag set on the next line.
        if (showFlashCoinAnim) {
            startFlashCoinAnim();
        }
        showOpenedResultMethodIsFinished = true;
    }

    /**
     * Set when a reward includes flash coins or diamonds, or for every feed flow packet; cleared
     * on hide.
     */
    private boolean showFlashCoinAnim;
    /**
     * True once the result screen has been built. It lets onSucceed start the coin overlay at once
     * when the server reply arrives after the 270 ms step.
     */
    private boolean showOpenedResultMethodIsFinished;
    /**
     * The inflated coin or diamond overlay, appended as a child of this view; it is removed when
     * its SVGA animation finishes or when the view is hidden.
     */
    private View flashCoinView = null;
    /**
     * Shared by the SVGA finish callback and the hide branch so that both remove the overlay the
     * same way.
     */
    final Runnable removeFlashCoinView = new Runnable() {
        @Override
        public void run() {
            if (flashCoinView != null) {
                removeView(flashCoinView);
            }
        }
    };


    /**
     * Reward amounts. For feed flow packets they must already be set by the caller before
     * startOpenRedpacketAnim, because this class assigns them only in onSucceed and on hide, where
     * they are zeroed.
     */
    public long extract_flash_coin = 0;
    public long extract_diamond = 0;

    /**
     * Plays the flash coin or diamond SVGA overlay once. With no coins and no diamonds it returns
     * at once. For example, 0 coins and 5 diamonds on a daily packet passes the first check and
     * stops at the second. The same amounts on a feed flow packet go on to the diamond layout.
     */
    private void startFlashCoinAnim() {

        if (!(extract_flash_coin > 0 || extract_diamond > 0)) return;

        // diamonds alone only animate for feed flow red packets
        if (!(extract_flash_coin > 0 || extract_diamond <= 0 || "feed_flow_extract".equals(mRedPacket.getType())))
            return;

        // Coins take precedence: any nonzero coin amount selects the coin layout even when
        // diamonds were also awarded.
        if (extract_flash_coin != 0) {
            flashCoinView = LayoutInflater.from(getContext()).inflate(R.layout.flash_coin_anim_imagview, null);
        } else {
            flashCoinView = LayoutInflater.from(getContext()).inflate(R.layout.diamond_anim_imagview, null);
        }
        SVGAImageView svgaImageView = (SVGAImageView) flashCoinView.findViewById(R.id.icon);
        addView(flashCoinView);


        // Only onFinished does anything; it removes the overlay so the view does not stay attached
        // after playing.
        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {

                removeFlashCoinView.run();
            }

            @Override
            public void onRepeat() {


            }

            @Override
            public void onStep(int i, double v) {

            }
        });

        svgaImageView.startAnimation();
    }


    /**
     * Runs each time the view becomes visible. It picks the flap layout from the multiplier, then
     * springs midd_image and image1 from 0 to full alpha and scale over 400 ms. mRedPacket must be
     * set, through updateRedPacket or an earlier open, before showing the view, because the first
     * line reads it.
     */
    private void startShowAnim() {

        if (mRedPacket.getExtractCrit() > 1) {
            resetToCritState();
        } else {
            resetToNormalState();
        }

        ValueAnimator va = ValueAnimator.ofFloat(startF, endF);
        va.setDuration(400);
        va.setInterpolator(new SpringInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float setting = (float) animation.getAnimatedValue();
                midd_image.setAlpha(setting);
                midd_image.setScaleX(setting);
                midd_image.setScaleY(setting);
                image1.setAlpha(setting);
                image1.setScaleX(setting);
                image1.setScaleY(setting);
            }
        });
        va.start();

        // Code packets show an extra hint under the closed packet; startOpenRedpacketAnim hides it
        // again when opening starts.
        if (mRedPacket != null && "redpacket_code".equals(mRedPacket.getType())) {


            findViewById(R.id.open_bottom_text).setVisibility(VISIBLE);
        }
    }

    /**
     * Called on every hide, including the one in init, where no listener is set yet.
     */
    public interface CloseListener {
        void close();
    }

    private CloseListener closeListener;
    private TextView extra_info;
    private TextView btn_share;

    public void setCloseListener(CloseListener closeListener) {


        this.closeListener = closeListener;
    }

    /**
     * Every visibility change goes through here. VISIBLE replays the show animation. INVISIBLE and
     * GONE both clear the per-packet state (money, reward amounts, yomob, flags, texts, coin
     * overlay and pending result step) so the next packet starts clean, then notify the listener.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startShowAnim();
        } else {
            money = 0;
            findViewById(R.id.feed_coin_root).setVisibility(GONE);
            btn_share.setVisibility(GONE);
            findViewById(R.id.top_text).setVisibility(GONE);
            isClickOpenBtn = false;
            showFlashCoinAnim = false;
            extract_flash_coin = 0;
            extract_diamond = 0;
            yomob = 0;
            try {
                // Wrapped in try so that a failure while removing the overlay cannot stop the
                // remaining cleanup or the close notification.
                removeFlashCoinView.run();
            } catch (Exception e) {
            }
            handler.removeCallbacksAndMessages(null);
            showOpenedResultMethodIsFinished = false;
            moneyText.setText("");
            red_packet_charge_detail.setText("");

            if (closeListener != null) {
                closeListener.close();
            }
        }
    }


    /**
     * Shows the star only for packets with a multiplier above 1, using whatever packet
     * updateRedPacket last stored; with no packet it hides the star.
     */
    public void showPressedStar() {
        View star = findViewById(R.id.image_star);
        if (mRedPacket != null && mRedPacket.getExtractCrit() > 1) {
            star.setVisibility(VISIBLE);
        } else {
            star.setVisibility(GONE);
        }
    }


    /**
     * Only stores the packet; nothing is redrawn. The stored packet is read by startShowAnim and
     * showPressedStar.
     */
    public void updateRedPacket(RedPacketItem redPacket) {
        this.mRedPacket = redPacket;
    }


    /**
     * Main entry for opening a packet. It records the flap sizes, binds both buttons to the
     * current packet, and fills the reward text by type: feed flow from local fields, code packets
     * from money, other types from a server call. It then collapses the flaps over 300 ms, slides
     * image1, schedules the result step and reports the show event.
     */
    public void startOpenRedpacketAnim(final RedPacketItem redPacket) {
        findViewById(R.id.image_star).setVisibility(GONE);

        mRedPacket = redPacket;
        // Must run before the collapse animators below, which drive these heights to 0; reset
        // later restores them from these values.
        image3Height = image3.getHeight();
        image4Height = image4.getHeight();

        image3Width = image3.getWidth();
        image4Width = image4.getWidth();

        findViewById(R.id.open_bottom_text).setVisibility(GONE);


        // Depending on the packet, the main button opens registration for logged-out novice users,
        // shows an ad for the lottery variant (placement "feed" for feed flow packets, otherwise
        // "daily"), or opens registration tagged as coming from a code. In every case it then
        // reports the click and closes the popup.
        btn_get_money.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("novice".equals(mRedPacket.getType()) && !UserManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(getContext(), AppBoxRegisterActivity.class);
                    AppBoxBaseActivity.setFrom(intent, "finish_red_packet", null);
                    getContext().startActivity(intent);
                } else if (yomob == 1) {
                    AdManager.showAd("feed_flow_extract".equals(redPacket.getType()) ? "feed" : "daily");
                } else if ("redpacket_code".equals(mRedPacket.getType())) {
                    Intent intent = new Intent(getContext(), AppBoxRegisterActivity.class);
                    AppBoxBaseActivity.setFrom(intent, "register_from_code", null);


                    getContext().startActivity(intent);
                }

                Map<String, String> map = new HashMap<String, String>();

                map.put("redpacket_type", mRedPacket.getType());
                map.put("yomob", "" + yomob);
                map.put("has_login", "" + UserManager.getInstance().isLoggedIn());
                StatsReporter.reportLabelEvent("go_withdraw_popup_click", "withdraw", map);


                reset();
                setVisibility(GONE);
            }
        });

        // Close reports the same event as the main button, with "close" as its label, then
        // restores and hides the popup.
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("redpacket_type", mRedPacket.getType());
                map.put("yomob", "" + yomob);
                map.put("has_login", "" + UserManager.getInstance().isLoggedIn());
                StatsReporter.reportLabelEvent("go_withdraw_popup_click", "close", map);
                reset();
                setVisibility(GONE);
            }
        });

        // Feed flow packets need no server call. The texts come from yomob, then coins, then
        // diamonds, in that order of precedence, and the coin overlay is flagged so
        // showOpenedResult plays it.
        if ("feed_flow_extract".equals(redPacket.getType())) {
            red_packet_charge_detail.setVisibility(GONE);
            findViewById(R.id.feed_coin_root).setVisibility(VISIBLE);
            findViewById(R.id.top_text).setVisibility(GONE);
            TextView feed_text = (TextView) findViewById(R.id.feed_text);
            TextView feed_text_coin = (TextView) findViewById(R.id.feed_text_coin);
            if (yomob == 1) {
                feed_text.setText("恭喜你获得了一次");
                feed_text_coin.setText("免费抽奖机会");
            } else if (extract_flash_coin > 0) {
                feed_text.setText("恭喜你通过阅读信息流获得");
                String writeData = String.format(getContext().getString(R.string.flash_coin), "" + extract_flash_coin);
                feed_text_coin.setText(writeData);
            } else if (extract_diamond > 0) {
                feed_text.setText("恭喜你通过阅读信息流获得");
                String writeData = String.format(getContext().getString(R.string.diamond), "" + extract_diamond);
                feed_text_coin.setText(writeData);
            }

            showFlashCoinAnim = true;
        } else if ("redpacket_code".equals(redPacket.getType())) {
            findViewById(R.id.top_text).setVisibility(VISIBLE);
            moneyText.setText(String.format(getContext().getString(R.string.money), "" + money));
            ((TextView) findViewById(R.id.top_text)).setText(String.format(getContext().getString(R.string.redpacket_code_money), "" + GuideManager.codeGuideDisplay));

            findViewById(R.id.crit_root).setVisibility(GONE);
            red_packet_charge_detail.setVisibility(VISIBLE);
            red_packet_charge_detail.setText("");
        } else {


            // The reply is asynchronous and may arrive before or after the 270 ms result step, so
            // the callback only fills texts and flags; the coin overlay is started here only if
            // the result screen already exists.
            ChannelManager.getInstance().openRedPacket(redPacket.getId(), new ChannelManager.OpenCallback() {
                @Override
                public void onSucceed(double redpacketMoney, String detail, long critCount, long extract_flash_coin, int diamond, int yomob) {
                    // A server-side lottery result turns the popup into the lottery variant and
                    // stores yomob, so the main button and showOpenedResult take their lottery
                    // branches from then on.
                    if (yomob == 1) {
                        OpenRedPacketView.this.yomob = yomob;
                        red_packet_charge_detail.setVisibility(GONE);
                        View feed_coin_root = findViewById(R.id.feed_coin_root);
                        findViewById(R.id.crit_root).setVisibility(GONE);
                        feed_coin_root.setVisibility(VISIBLE);
                        findViewById(R.id.top_text).setVisibility(GONE);
                        TextView feed_text = (TextView) findViewById(R.id.feed_text);
                        TextView feed_text_coin = (TextView) findViewById(R.id.feed_text_coin);
                        btn_get_money.setText("前往抽奖");
                        feed_text.setText("恭喜你获得了一次");
                        feed_text_coin.setText("免费抽奖机会");
                    } else {
                        findViewById(R.id.top_text).setVisibility(VISIBLE);
                        if (extract_flash_coin > 0 || diamond > 0) {
                            if (diamond > 0) {
                                extra_info.setVisibility(VISIBLE);
                                extra_info.setText(String.format(getContext().getString(R.string.diamond), "" + diamond));
                            }

                            if (extract_flash_coin > 0) {
                                String flashcoinString = String.format(getContext().getString(R.string.flash_coin), "" + extract_flash_coin);
                                // For example, a money amount of 1.5 with 20 coins shows the
                                // formatted money string, then "+", then the formatted coin
                                // string.
                                moneyText.setText(String.format(getContext().getString(R.string.money), "" + redpacketMoney) + "+" + flashcoinString);
                            } else {
                                moneyText.setText(String.format(getContext().getString(R.string.money), "" + redpacketMoney));
                            }


                            showFlashCoinAnim = true;
                            OpenRedPacketView.this.extract_flash_coin = extract_flash_coin;
                            OpenRedPacketView.this.extract_diamond = diamond;
                            if (showOpenedResultMethodIsFinished) {
                                startFlashCoinAnim();
                            }
                        } else {
                            moneyText.setText(String.format(getContext().getString(R.string.money), "" + redpacketMoney));
                        }


                        // The detail line splits the total back into base times multiplier: 6.0
                        // with a multiplier of 3 gives "2.00×3倍=6.0".
                        if (critCount > 1) {
                            TextView crit_desc = (TextView) findViewById(R.id.crit_desc);
                            try {
                                crit_desc.setText(String.format("%.2f", redpacketMoney / critCount) + "×" + critCount + "倍=" + redpacketMoney);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ((TextView) findViewById(R.id.crit_red_packet_charge_detail)).setText(detail);
                        } else {
                            findViewById(R.id.crit_root).setVisibility(GONE);
                            red_packet_charge_detail.setVisibility(VISIBLE);
                            red_packet_charge_detail.setText(detail);
                        }
                    }
                }

                @Override
                public void onFailed(String error) {
                    Toast.makeText(getContext().getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
            });
        }


        // Both flap heights shrink from their current size to 0 together over 300 ms with
        // acceleration, while image1 runs the translate animation.
        ValueAnimator va3 = ValueAnimator.ofInt(image3.getHeight(), 0);
        va3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int id = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams temp = image3.getLayoutParams();
                temp.height = id;
                image3.requestLayout();
            }
        });
        ValueAnimator va4 = ValueAnimator.ofInt(image4.getHeight(), 0);
        va4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int id = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams mTemp = image4.getLayoutParams();
                mTemp.height = id;
                image4.requestLayout();
            }
        });

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(300);
        mAnimatorSet.setInterpolator(new AccelerateInterpolator());
        mAnimatorSet.playTogether(va3, va4);
        mAnimatorSet.start();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.open_redpacket_translate);
        animation.setInterpolator(new AccelerateInterpolator());
        image1.startAnimation(animation);

        // 270 ms is just under the 300 ms collapse, so the result appears as the flaps close. It
        // reads the multiplier from the packet passed in.
        handler.postDelayed(new Runnable() {
            @Override
            final public void run() {
                if (redPacket.getExtractCrit() > 1) {
                    handlerCritAnim();
                } else {
                    showOpenedResult();
                }
            }
        }, 270);

        Map<String, String> map = new HashMap<String, String>();

        map.put("redpacket_type", redPacket.getType());
        map.put("has_login", "" + UserManager.getInstance().isLoggedIn());
        StatsReporter.reportLabelEvent("go_withdraw_popup_show", null, map);
    }

    /**
     * Read only for code packets, where it is formatted into the money text; it goes back to 0 on
     * every hide, so the caller must set it before each open.
     */
    public double money;

}
