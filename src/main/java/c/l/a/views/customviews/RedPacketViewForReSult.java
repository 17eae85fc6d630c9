/*
 * Shows the result of an opened red packet as a full-screen layout: the amount, an optional crit
 * multiplier, flash coin and diamond extras, and action buttons whose labels and clicks depend on
 * redpacketType, yomob and login state. Callers set the reward with updateRedPacket and then call
 * startOpenRedpacketAnim, which wires the buttons, fills the texts and, 10 ms later, runs either
 * the crit stage or showOpenedResult directly. The crit stage (handlerCritAnim) plays its own
 * animation and hands over to showOpenedResult after 2 s. showOpenedResult picks the backgrounds
 * and button labels and may start an SVGA coin or diamond overlay, which is added as a child view
 * and removed when playback finishes. Setting the view to GONE, whether from a button or from
 * outside, notifies the close listener.
 */
package c.l.a.views.customviews;

import IxdaLor.AdManager;
import IxdaLor.StatsReporter;
import IxdaLor.ExchangeRate;
import IxdaLor.ConfigManager;
import IxdaLor.SVGACallback;
import IxdaLor.UserManager;

import android.animation.Animator;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;
import c.l.a.views.AppBoxRegisterActivity;
import c.l.a.views.AppShareActivity;

import com.opensource.svgaplayer.SVGAImageView;

import java.util.HashMap;

public class RedPacketViewForReSult extends RelativeLayout {
    /**
     * Notified from setVisibility each time the view is set to GONE; stays null, and nothing is
     * notified, until setCloseListener is called.
     */
    private OpenRedPacketView.CloseListener closeListener;
    private String desc;
    /**
     * Crit multiplier; any value above 1 selects the crit path in updateRedPacket,
     * startOpenRedpacketAnim and showOpenedResult, while 0 or 1 gives the plain result.
     */
    private long extract_crit;
    private TextView extra_info;
    /**
     * Set by startOpenRedpacketAnim and read at the end of showOpenedResult to decide whether the
     * coin overlay starts.
     */
    private boolean showFlashCoinAnim;
    /**
     * Set once showOpenedResult has run, so a later startOpenRedpacketAnim can start the overlay
     * immediately instead of waiting for the posted stage.
     */
    private boolean showOpenedResultMethodIsFinished;
    private double money;
    private TextView moneyText;
    private View opened_rootview;
    private String redpacketType;
    private View show_content_crit_sub;
    private View image_red;
    private View redpacket_content_top_light;
    private View redpacket_content_top_light_crit;
    private ImageView redpacket_opened_top_bg;
    private View layer;
    private View redpacket_core;
    private View redpacket_crit_viewroot;
    private TextView red_packet_charge_detail;
    private TextView btn_get_money;
    private View btn_close;
    /**
     * The coin or diamond overlay currently added to this view, or null before the first one is
     * inflated.
     */
    private View flashCoinView;
    private TextView btn_share;
    /**
     * Detaches the current overlay; it is run before a new overlay is inflated, so repeated starts
     * do not stack overlays, and again when SVGA playback finishes.
     */
    final Runnable removeFlashCoinView;
    /**
     * Created with the constructing thread's looper and used for the 10 ms delayed start of the
     * result stage.
     */
    private Handler handler;
    private static final float startF = 0.0f;
    private static final float endF = 1.0f;
    /**
     * A value of 1 switches texts, background and the get-money click to the lottery branch; other
     * values only appear in stats events.
     */
    public int yomob;
    public long extract_flash_coin;
    public long extract_diamond;

    public RedPacketViewForReSult(Context context) {
        this(context, null);
    }

    /**
     * The fields are set before init() runs; setClickable(true) makes the popup consume touches so
     * they do not reach views underneath.
     */
    public RedPacketViewForReSult(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = new Handler();
        this.yomob = 0;
        this.showFlashCoinAnim = false;
        this.showOpenedResultMethodIsFinished = false;
        this.flashCoinView = null;
        this.removeFlashCoinView = new Runnable() {
            @Override
            public void run() {
                if (RedPacketViewForReSult.this.flashCoinView != null) {
                    RedPacketViewForReSult.this.removeView(RedPacketViewForReSult.this.flashCoinView);
                }
            }
        };
        this.extract_flash_coin = 0L;
        this.extract_diamond = 0L;
        this.init();
        this.setClickable(true);
    }

    /**
     * Crit first stage: shows the crit root and header, swaps the rotating light for the crit
     * light, pops in three gold views, then after 2000 ms restores the multiplier text size and
     * calls showOpenedResult.
     */
    private void handlerCritAnim() {
        this.opened_rootview.setVisibility(View.VISIBLE);
        this.redpacket_content_top_light_crit.setVisibility(View.VISIBLE);
        // Stops the rotate animation that the plain branch of showOpenedResult starts, so the
        // hidden light does not keep animating.
        this.redpacket_content_top_light.clearAnimation();
        this.redpacket_content_top_light.setVisibility(View.GONE);
        this.redpacket_opened_top_bg.setVisibility(View.INVISIBLE);
        this.redpacket_crit_viewroot.setVisibility(View.VISIBLE);
        this.layer.setVisibility(View.GONE);
        View show_content_crit_header_texts = this.findViewById(R.id.show_content_crit_sub);
        show_content_crit_header_texts.setVisibility(View.VISIBLE);
        TextView show_content_crit_text = (TextView) this.findViewById(R.id.show_content_crit_text);
        show_content_crit_text.setText(this.getContext().getString(R.string.redpacket_crit_text));
        final TextView show_content_crit_text1 = (TextView) this.findViewById(R.id.show_content_crit_text1);
        // The multiplier is shown after a times sign, e.g. extract_crit 3 gives "×3".
        show_content_crit_text1.setText("×" + this.extract_crit);
        // The resource pixel size is used as-is.
        show_content_crit_text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.redpacket_crit_text_size));
        View gold3Root = this.findViewById(R.id.gold3_root);
        View gold2Root = this.findViewById(R.id.gold2_root);
        View gold1Root = this.findViewById(R.id.gold1_root);
        View[] goldRoots = {gold1Root, gold2Root, gold3Root};
        // each gold pops in 100ms later than the previous one
        for(int i = 0; i < goldRoots.length; i++) {
            View view = goldRoots[i];
            ObjectAnimator appearAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f});
            ObjectAnimator appearScaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.4f, 1.0f});
            ObjectAnimator appearScaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.4f, 1.0f});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration((long)(i * 100 + 300));
            animatorSet.setInterpolator(new BounceInterpolator());
            animatorSet.playTogether(new Animator[]{appearAlpha, appearScaleY, appearScaleX});
            animatorSet.start();
        }
        // The crit light grows from zero size and full transparency to normal over 300 ms,
        // alongside the gold animations.
        ObjectAnimator light_appearAlpha = ObjectAnimator.ofFloat(this.redpacket_content_top_light_crit, "alpha", new float[]{0.0f, 1.0f});
        ObjectAnimator light_appearScaleY = ObjectAnimator.ofFloat(this.redpacket_content_top_light_crit, "scaleY", new float[]{0.0f, 1.0f});
        ObjectAnimator light_appearScaleX = ObjectAnimator.ofFloat(this.redpacket_content_top_light_crit, "scaleX", new float[]{0.0f, 1.0f});
        AnimatorSet light_animatorSet = new AnimatorSet();
        light_animatorSet.setDuration(300L);
        light_animatorSet.playTogether(new Animator[]{light_appearAlpha, light_appearScaleY, light_appearScaleX});
        light_animatorSet.start();
        // Posted on opened_rootview, so the callback runs on the UI thread; showOpenedResult is
        // reached only after this 2 s crit display.
        this.opened_rootview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Switches the multiplier back to its normal size before showOpenedResult moves
                // the crit header to its final position.
                show_content_crit_text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, RedPacketViewForReSult.this.getResources().getDimension(R.dimen.redpacket_crit_text_size_normal));
                RedPacketViewForReSult.this.showOpenedResult();
            }
        }, 2000L);
    }

    /**
     * Inflates the layout with this view as root, so every child found here, and every later
     * findViewById, belongs to this view; it must run before any other method uses the fields.
     */
    private void init() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.open_redpacket_layout_for_result, this);
        this.btn_close = this.findViewById(R.id.btn_close);
        this.moneyText = (TextView) this.findViewById(R.id.money);
        this.red_packet_charge_detail = (TextView) this.findViewById(R.id.red_packet_charge_detail);
        this.btn_get_money = (TextView) this.findViewById(R.id.btn_get_money);
        this.opened_rootview = this.findViewById(R.id.opened_rootview);
        this.redpacket_content_top_light_crit = this.findViewById(R.id.redpacket_content_top_light_crit);
        this.redpacket_content_top_light = this.findViewById(R.id.redpacket_content_top_light);
        this.image_red = this.findViewById(R.id.image_red);
        this.redpacket_opened_top_bg = (ImageView) this.findViewById(R.id.redpacket_opened_top_bg);
        this.redpacket_core = this.findViewById(R.id.redpacket_core);
        this.redpacket_crit_viewroot = this.findViewById(R.id.redpacket_crit_viewroot);
        this.layer = this.findViewById(R.id.layer);
        this.show_content_crit_sub = this.findViewById(R.id.show_content_crit_sub);
        this.extra_info = (TextView)this.findViewById(R.id.extra_info);
        this.btn_share = (TextView)this.findViewById(R.id.btn_share);
        // A tiny_redpacket share needs a logged-in user; when logged out the click only hides the
        // popup, while other types always open the share screen.
        this.btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if("tiny_redpacket".equals(redpacketType)) {
                    if(UserManager.getInstance().isLoggedIn()) {
                        getContext().startActivity(new Intent(getContext(), AppShareActivity.class));
                        StatsReporter.reportLabelEvent("click_share_from_redpacket", redpacketType, null);
                        ConfigManager.getInstance().dismissWindow();
                    }
                }else {
                    getContext().startActivity(new Intent(getContext(), AppShareActivity.class));
                    // The stats label carries yomob, e.g. yomob 1 gives "yomob_1".
                    StatsReporter.reportLabelEvent("click_share_from_redpacket", "yomob_" + yomob, null);
                }
                // Every share click ends here, which also fires the close listener through
                // setVisibility.
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Second stage, reached 10 ms after startOpenRedpacketAnim for plain packets or via
     * handlerCritAnim for crit ones; lays out one of two branches by extract_crit, then sets
     * button labels, the share button and the overlay.
     */
    private void showOpenedResult() {
        this.opened_rootview.setVisibility(View.VISIBLE);
        this.redpacket_opened_top_bg.setVisibility(View.VISIBLE);
        this.redpacket_content_top_light_crit.setVisibility(View.GONE);
        // Crit branch: slides the gold row and the crit header from their _from to _to top margins
        // over 300 ms and swaps the charge detail for the crit versions.
        if(this.extract_crit > 1L) {
            this.redpacket_opened_top_bg.setImageResource(R.drawable.redpacket_opened_top_bg1);
            this.redpacket_content_top_light.setVisibility(View.GONE);
            this.layer.setVisibility(View.VISIBLE);
            this.image_red.setVisibility(View.GONE);
            // The layout params object is fetched once and changed in place on each update;
            // requestLayout is what makes the new margin take effect.
            final RelativeLayout.LayoutParams goldViewlayoutParams = (RelativeLayout.LayoutParams)this.redpacket_crit_viewroot.getLayoutParams();
            ValueAnimator goldAnimator = ValueAnimator.ofInt(new int[]{this.getContext().getResources().getDimensionPixelOffset(R.dimen.redpacket_crit_gold_top_from), this.getContext().getResources().getDimensionPixelOffset(R.dimen.redpacket_crit_gold_top_to)});
            goldAnimator.setDuration(300L);
            goldAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    goldViewlayoutParams.topMargin = ((Integer)animation.getAnimatedValue()).intValue();
                    RedPacketViewForReSult.this.redpacket_crit_viewroot.requestLayout();
                }
            });
            goldAnimator.start();
            final RelativeLayout.LayoutParams goldTextViewlayoutParams = (RelativeLayout.LayoutParams)this.show_content_crit_sub.getLayoutParams();
            ValueAnimator goldTextAnimator = ValueAnimator.ofInt(new int[]{this.getContext().getResources().getDimensionPixelOffset(R.dimen.redpacket_crit_text_top_from), this.getContext().getResources().getDimensionPixelOffset(R.dimen.redpacket_crit_text_top_to)});
            goldTextAnimator.setDuration(300L);
            goldTextAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    goldTextViewlayoutParams.topMargin = ((Integer)animation.getAnimatedValue()).intValue();
                    RedPacketViewForReSult.this.show_content_crit_sub.requestLayout();
                }
            });
            goldTextAnimator.start();
            this.red_packet_charge_detail.setVisibility(View.GONE);
            ((View)this.findViewById(R.id.crit_red_packet_charge_detail)).setVisibility(View.VISIBLE);
            ((View)this.findViewById(R.id.crit_desc)).setVisibility(View.VISIBLE);
        } else {
            this.layer.setVisibility(View.VISIBLE);
            this.redpacket_crit_viewroot.setVisibility(View.GONE);
            this.show_content_crit_sub.setVisibility(View.GONE);
            // The plain branch picks the top background in priority order: yomob 1, then a feed
            // flow packet with diamonds, else the default with the core and rotating light.
            if(this.yomob == 1){
                this.redpacket_opened_top_bg.setImageResource(R.drawable.redpacket_yomob);
            }else if("feed_flow_extract".equals(this.redpacketType) && this.extract_diamond > 0L) {
                this.redpacket_opened_top_bg.setImageResource(R.drawable.redpacket_diamond);
            }else {
                this.redpacket_core.setVisibility(View.VISIBLE);
                // One 0 to 1 animator drives alpha and scale of both the core and the light, so at
                // 0.5 both are half size and half transparent.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
                valueAnimator.setDuration(300L);
                valueAnimator.setInterpolator(new BounceInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = ((Float)animation.getAnimatedValue()).floatValue();
                        RedPacketViewForReSult.this.redpacket_core.setAlpha(value);
                        RedPacketViewForReSult.this.redpacket_core.setScaleX(value);
                        RedPacketViewForReSult.this.redpacket_core.setScaleY(value);
                        RedPacketViewForReSult.this.redpacket_content_top_light.setAlpha(value);
                        RedPacketViewForReSult.this.redpacket_content_top_light.setScaleX(value);
                        RedPacketViewForReSult.this.redpacket_content_top_light.setScaleY(value);
                    }
                });
                this.redpacket_content_top_light.setVisibility(View.VISIBLE);
                valueAnimator.start();
                this.redpacket_opened_top_bg.setImageResource(R.drawable.redpacket_opened_top_bg);
                Animation bgAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate);
                // The rotate animation runs on the light in addition to the property animation;
                // handlerCritAnim clears it.
                this.redpacket_content_top_light.startAnimation(bgAnim);
            }
            ((View)this.findViewById(R.id.crit_red_packet_charge_detail)).setVisibility(View.GONE);
            ((View)this.findViewById(R.id.crit_desc)).setVisibility(View.GONE);
            this.red_packet_charge_detail.setVisibility(View.VISIBLE);
        }
        this.btn_close.setVisibility(View.VISIBLE);
        this.moneyText.setVisibility(View.VISIBLE);
        this.btn_get_money.setVisibility(View.VISIBLE);
        // Label priority is novice, then yomob 1, then tiny_redpacket, then the default, the same
        // order the get-money click handler tests.
        if("novice".equals(this.redpacketType)) {
            if(!UserManager.getInstance().isLoggedIn()) {
                this.btn_get_money.setText(this.getContext().getString(R.string.register_to_withdraw1));
            }else {
                this.btn_get_money.setText(this.getContext().getString(R.string.ok));
            }
            // extra_info is hidden for novice packets; in the default branch it stays visible only
            // when diamonds were filled in by startOpenRedpacketAnim.
            this.extra_info.setVisibility(View.GONE);
        } else if(this.yomob == 1) {
            this.btn_get_money.setText("前往抽奖");
        } else if ("tiny_redpacket".equals(this.redpacketType)){
            if(UserManager.getInstance().isLoggedIn()) {
                this.btn_get_money.setText(this.getContext().getString(R.string.ok));
            }else {
                this.btn_get_money.setText(this.getContext().getString(R.string.register));
            }
        } else {
            this.btn_get_money.setText(this.getContext().getString(R.string.ok));
            if(extract_diamond <= 0L) {
                extra_info.setVisibility(View.GONE);
            }
        }

        // Feed flow and tiny packets show the share button; a logged-out tiny packet gets a fixed
        // label, and clicking it only hides the popup.
        if("feed_flow_extract".equals(this.redpacketType)) {
            this.btn_share.setVisibility(View.VISIBLE);
            this.btn_share.setText(ExchangeRate.getInstance().getApprenticeCopy());
        }

        if("tiny_redpacket".equals(this.redpacketType)) {
            this.btn_share.setVisibility(View.VISIBLE);
            if(UserManager.getInstance().isLoggedIn()) {
                this.btn_share.setText(ExchangeRate.getInstance().getApprenticeCopy());
            }else {
                this.btn_share.setText("不注册，放弃领取");
            }
        }

        findViewById(R.id.show_content).setVisibility(View.VISIBLE);
        findViewById(R.id.crit_root).setVisibility(View.VISIBLE);
        // Only set by startOpenRedpacketAnim; startFlashCoinAnim itself still returns early when
        // there is nothing to show.
        if(this.showFlashCoinAnim) {
            this.startFlashCoinAnim();
        }

        // Marks the result as drawn so a later startOpenRedpacketAnim starts the overlay directly.
        this.showOpenedResultMethodIsFinished = true;
    }
    /**
     * Chooses the overlay from the extras: 5 coins and 0 diamonds inflate the coin layout, 0 coins
     * and 2 diamonds inflate the diamond layout for feed flow, and the same diamonds for any other
     * type return without an overlay.
     */
    private void startFlashCoinAnim() {
        if(this.extract_flash_coin <= 0L && this.extract_diamond <= 0L) {
            return;
        }
        // a diamond-only reward is animated only for the feed flow red packet
        if(this.extract_flash_coin <= 0L && this.extract_diamond > 0L && !"feed_flow_extract".equals(this.redpacketType)) {
            return;
        }

        // Removes the previous overlay, if any, before replacing flashCoinView.
        this.removeFlashCoinView.run();
        if(this.extract_flash_coin != 0L) {
            // Inflated without a parent and then added with addView, so the overlay root gets
            // default RelativeLayout params rather than those in its layout file.
            this.flashCoinView = LayoutInflater.from(this.getContext()).inflate(R.layout.flash_coin_anim_imagview, null);
        } else {
            this.flashCoinView = LayoutInflater.from(this.getContext()).inflate(R.layout.diamond_anim_imagview, null);
        }

        SVGAImageView imageView = (SVGAImageView)this.flashCoinView.findViewById(R.id.icon);
        this.addView(this.flashCoinView);
        imageView.setCallback(new SVGACallback() {
            public void onPause() {
            }

            public void onRepeat() {
            }

            // Removes the overlay once playback ends; the other callbacks are left empty.
            public void onFinished() {
                RedPacketViewForReSult.this.removeFlashCoinView.run();
            }

            public void onStep(int frame, double percentage) {
            }
        });
        imageView.startAnimation();
    }
    /**
     * Takes OpenRedPacketView.CloseListener, the type that setVisibility notifies.
     */
    public void setCloseListener(OpenRedPacketView.CloseListener closeListener) {
        this.closeListener = closeListener;
    }
    /**
     * Any GONE call notifies the listener, each time it is made; VISIBLE and INVISIBLE do not.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == View.GONE && this.closeListener != null) {
            this.closeListener.close();
        }

    }
    /**
     * Entry point, called after updateRedPacket: wires both buttons, fills the texts for one of
     * four packet cases, posts the result stage and reports a show event.
     */
    public void startOpenRedpacketAnim() {
        this.btn_get_money.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Novice while logged out opens registration, yomob 1 shows an ad, and logged-out
                // tiny opens registration and dismisses the window; every click, including the
                // other cases, is then reported and hides the popup.
                if("novice".equals(RedPacketViewForReSult.this.redpacketType) && !UserManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(RedPacketViewForReSult.this.getContext(), AppBoxRegisterActivity.class);
                    AppBoxBaseActivity.setFrom(intent, "finish_red_packet", null);
                    RedPacketViewForReSult.this.getContext().startActivity(intent);
                } else if(RedPacketViewForReSult.this.yomob == 1) {
                    // A feed flow packet uses the "feed" ad unit and any other type uses "daily".
                    String adUnitId = "feed_flow_extract".equals(RedPacketViewForReSult.this.redpacketType) ? "feed" : "daily";
                    AdManager.showAd(adUnitId);
                } else if("tiny_redpacket".equals(RedPacketViewForReSult.this.redpacketType)){
                    if(!UserManager.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(RedPacketViewForReSult.this.getContext(), AppBoxRegisterActivity.class);
                        AppBoxBaseActivity.setFrom(intent, "tiny_red_packet", null);
                        RedPacketViewForReSult.this.getContext().startActivity(intent);
                        ConfigManager.getInstance().dismissWindow();
                    }
                }

                // All values are strings, e.g. yomob 1 and logged in give "1" and "true".
                HashMap map = new HashMap();
                map.put("redpacket_type", RedPacketViewForReSult.this.redpacketType);
                map.put("yomob", RedPacketViewForReSult.this.yomob + "");
                map.put("has_login", UserManager.getInstance().isLoggedIn() + "");
                StatsReporter.reportLabelEvent("go_withdraw_popup_click", "withdraw", map);
                RedPacketViewForReSult.this.setVisibility(View.GONE);
            }
        });
        // Hides first, so the listener fires before the close event is reported.
        this.btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RedPacketViewForReSult.this.setVisibility(View.GONE);
                HashMap map = new HashMap();
                map.put("redpacket_type", RedPacketViewForReSult.this.redpacketType);
                map.put("yomob", RedPacketViewForReSult.this.yomob + "");
                map.put("has_login", UserManager.getInstance().isLoggedIn() + "");
                StatsReporter.reportLabelEvent("go_withdraw_popup_click", "close", map);
            }
        });
        View topTxt;
        // Feed flow and tiny packets take their own branches before yomob is checked, so yomob 1
        // reaches the third branch only for other types.
        if("feed_flow_extract".equals(this.redpacketType)) {
            this.red_packet_charge_detail.setVisibility(View.GONE);
            this.findViewById(R.id.feed_coin_root).setVisibility(View.VISIBLE);
            findViewById(R.id.top_text).setVisibility(View.GONE);

            TextView feed_text = (TextView)this.findViewById(R.id.feed_text);
            TextView feed_text_coin = (TextView)this.findViewById(R.id.feed_text_coin);
            // Text priority is lottery, then coins, then diamonds; with none of them the layout's
            // own texts remain.
            if(this.yomob == 1) {
                feed_text.setText("恭喜你获得了一次");
                feed_text_coin.setText("免费抽奖机会");
            }else if(this.extract_flash_coin > 0L){
                feed_text.setText("恭喜你通过阅读信息流获得");
                feed_text_coin.setText(String.format(this.getContext().getString(R.string.flash_coin), this.extract_flash_coin + ""));
            }else if(this.extract_diamond > 0L) {
                feed_text.setText("恭喜你通过阅读信息流获得");
                feed_text_coin.setText(String.format(this.getContext().getString(R.string.diamond), this.extract_diamond + ""));
            }
            // Set for feed flow even without extras; startFlashCoinAnim then returns at once.
            showFlashCoinAnim = true;
        } else if("tiny_redpacket".equals(this.redpacketType)) {
            this.red_packet_charge_detail.setVisibility(View.GONE);
            this.findViewById(R.id.feed_coin_root).setVisibility(View.VISIBLE);
            findViewById(R.id.top_text).setVisibility(View.GONE);

            TextView feed_text = (TextView)this.findViewById(R.id.feed_text);
            TextView feed_text_coin = (TextView)this.findViewById(R.id.feed_text_coin);
            if(this.extract_flash_coin > 0L){
                feed_text.setText("恭喜你获得");
                feed_text_coin.setText(String.format(this.getContext().getString(R.string.flash_coin), this.extract_flash_coin + ""));
            }
            // The extra line below the coins is shown only to logged-out users.
            if(!UserManager.getInstance().isLoggedIn()) {
                findViewById(R.id.feed_sub_desc).setVisibility(View.VISIBLE);
            }
            showFlashCoinAnim = true;
        }else if(this.yomob == 1){
            this.yomob = yomob;
            this.red_packet_charge_detail.setVisibility(View.GONE);
            this.findViewById(R.id.feed_coin_root).setVisibility(View.VISIBLE);
            topTxt = this.findViewById(R.id.top_text);
            topTxt.setVisibility(View.GONE);

            TextView feed_text = (TextView)this.findViewById(R.id.feed_text);
            TextView feed_text_coin = (TextView)this.findViewById(R.id.feed_text_coin);

            feed_text.setText("恭喜你获得了一次");
            feed_text_coin.setText("免费抽奖机会");
        } else {
            // Default case: the money line shows the amount and, with coins, a "+" and the coin
            // text, while diamonds go into extra_info.
            topTxt = this.findViewById(R.id.top_text);
            topTxt.setVisibility(View.VISIBLE);
            if(this.extract_flash_coin > 0L || this.extract_diamond > 0L) {
                if(this.extract_diamond > 0L){
                    this.extra_info.setVisibility(View.VISIBLE);
                    this.extra_info.setText(String.format(this.getContext().getString(R.string.diamond), this.extract_diamond + ""));
                }
                if(this.extract_flash_coin > 0L) {
                    String flash_coin_num = String.format(this.getContext().getString(R.string.flash_coin), this.extract_flash_coin + "");
                    // money is turned into text with Double.toString, so 2 yuan shows as "2.0"
                    // inside the money string.
                    this.moneyText.setText(String.format(this.getContext().getString(R.string.money), this.money + "") + "+" + flash_coin_num);
                }else {
                    this.moneyText.setText(String.format(this.getContext().getString(R.string.money), this.money + ""));
                }

                this.showFlashCoinAnim = true;
                this.extract_flash_coin = extract_flash_coin;
                this.extract_diamond = extract_diamond;
                // On a repeat call after the result is drawn the overlay starts here; the posted
                // showOpenedResult then starts it again, and startFlashCoinAnim removes the
                // earlier overlay first.
                if(this.showOpenedResultMethodIsFinished) {
                    startFlashCoinAnim();
                }
            }else {
                this.moneyText.setText(String.format(this.getContext().getString(R.string.money), this.money + ""));
            }
            if(this.extract_crit > 1L) {
                TextView crit_desc = (TextView)this.findViewById(R.id.crit_desc);
                try {
                    // Shows the base amount to two decimals, the multiplier and the total, e.g.
                    // money 3.0 and crit 3 give base 1.00, multiplier 3 and total 3.0; the decimal
                    // sign follows the default locale.
                    crit_desc.setText(String.format("%.2f", this.money / this.extract_crit) + "×" + this.extract_crit + "倍=" + this.money);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                TextView crit_red_packet_charge_detail = (TextView)this.findViewById(R.id.crit_red_packet_charge_detail);
                crit_red_packet_charge_detail.setText(this.desc);
            }else {
                // Without crit the crit block is hidden here and the plain charge detail carries
                // desc.
                this.findViewById(R.id.crit_root).setVisibility(View.GONE);
                this.red_packet_charge_detail.setVisibility(View.VISIBLE);
                this.red_packet_charge_detail.setText(this.desc);
            }
        }
        // extract_crit is read when the callback runs, not when it is posted, so it picks the crit
        // stage or the plain result from the value current 10 ms later.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(RedPacketViewForReSult.this.extract_crit > 1L) {
                    RedPacketViewForReSult.this.handlerCritAnim();
                }else {
                    RedPacketViewForReSult.this.showOpenedResult();
                }
            }
        },10L);
        // The show event is reported once per call and, unlike the click events, without yomob.
        HashMap map = new HashMap();
        map.put("redpacket_type", this.redpacketType);
        map.put("has_login", UserManager.getInstance().isLoggedIn() + "");
        StatsReporter.reportLabelEvent("go_withdraw_popup_show", null, map);

    }
    /**
     * Only stores the reward state; the texts are filled later by startOpenRedpacketAnim. A crit
     * value above 1 shows image_red and hides the core here, and a later non-crit update leaves
     * those two views as they are.
     */
    public void updateRedPacket(String redpacketType, double money, String desc, long extract_crit, long extract_flash_coin, int extract_diamond, int yomob) {
        this.redpacketType = redpacketType;
        this.yomob = yomob;
        this.money = money;
        this.desc = desc;
        this.extract_crit = extract_crit;
        this.extract_flash_coin = extract_flash_coin;
        this.extract_diamond = extract_diamond;
        if(this.extract_crit > 1L) {
            this.image_red.setVisibility(View.VISIBLE);
            this.redpacket_core.setVisibility(View.GONE);
        }
    }
    public interface CloseListener {
        void close();
    }
}
