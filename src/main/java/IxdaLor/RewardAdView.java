/*
 * Shows a full-screen reward popup when this view is tapped and turns the popup's outcome into
 * server reward requests. onTouchEvent tells a tap from a drag using the touch slop and, if
 * clicking is enabled, calls showRewardPopup, which inflates the dialog between resource helper
 * calls, runs a countdown before the close button appears and wires the reward button to a
 * rewarded video ad. Every way the popup closes runs one dismiss listener, which claims the popup
 * reward, stops the countdown, disables further taps and notifies the StatusChangeListener.
 */
package IxdaLor;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import app.box.main.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardAdView extends FrameLayout {

  /**
   * Static, so all instances share one popup; each showRewardPopup call replaces it, and
   * onTouchEvent checks it to decide whether onShown fires.
   */
  private static PopupWindow popupWindow;
  private float lastRawX;
  private float lastRawY;
  private float downX;
  private float downY;
  private float downRawX;
  private float downRawY;
  public static int anchorX = -1;
  public static int anchorY = -1;

  private int showTime;
  private Activity activity;
  private String rewardTopText, rewardButtonText, rewardBottomText;
  private StatusChangeListener statusListener;
  /**
   * Starts false, so taps do nothing until setCanClick(true); it goes back to false when the popup
   * closes or a video reward succeeds.
   */
  private boolean canClick;

  protected RewardAdView(Activity activity, String rewardTopText, String rewardButtonText, String rewardBottomText) {
    super(activity);
    this.activity = activity;
    this.rewardTopText = rewardTopText;
    this.rewardButtonText = rewardButtonText;
    this.rewardBottomText = rewardBottomText;
  }

  public void setOnStatusChange(StatusChangeListener onStatusChange) {
    statusListener = onStatusChange;
  }

  public void setCanClick(Boolean canClick) {
    this.canClick = canClick;
  }

  /**
   * Always returns true to consume the whole gesture; without that, MOVE and UP would not reach
   * this view after DOWN. A release counts as a tap only when the raw finger position moved at
   * most the touch slop on both axes since DOWN: with a slop of 8 px, 5 px of travel opens the
   * popup and 20 px does not.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Log.d("devuser", "onTouchEvent " + " isAnchoring=");
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();

        lastRawX = event.getRawX();
        lastRawY = event.getRawY();

        break;
      case MotionEvent.ACTION_MOVE:
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        break;
      case MotionEvent.ACTION_UP:
        if ((Math.abs(downRawX - lastRawX) <= ViewConfiguration.get(getContext())
                .getScaledTouchSlop()) && (Math.abs(downRawY - lastRawY) <= ViewConfiguration.get(getContext())
                    .getScaledTouchSlop()) && canClick) {
          HashMap<String, String> params = new HashMap<>();
          params.put("entrance", "lite_mall_home_list");
          EventTracker.onEvent("u_litemall_reward_ad_show", params);
          showRewardPopup(rewardTopText, rewardButtonText, rewardBottomText);
          // onShown is gated on the popup really showing, because showRewardPopup swallows its own
          // exceptions instead of reporting failure.
          if (statusListener != null && popupWindow != null && popupWindow.isShowing()) {
            statusListener.onShown();
          }
        }
        break;
      default:
        break;
    }
    return true;
  }

  public interface StatusChangeListener {
    void onShown();

    void onDismissed();
  }

  public void showRewardPopup(String rewardTopText, String rewardButtonText, String rewardBottomText) {
    // repairResources runs before the preloaded-drawable state is taken, and the finally block
    // restores that state and closes the parser whether or not building the popup throws.
    ResourceRepairer.repairResources(activity);
    // state taken from the resources while the popup is built, handed back afterwards
    Object savedResources = null;
    XmlResourceParser parser = null;
    try {
      savedResources = ResourceRepairer.clearPreloadedDrawables(activity.getResources());
      parser = activity.getResources().getLayout(R.layout.dialog_checkin_video);
      View popupView = LayoutInflater.from(activity).inflate(parser, null);
      popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

      popupWindow.setOutsideTouchable(true);
      popupWindow.setFocusable(true);
      ImageView closeButton = popupView.findViewById(R.id.img_close);
      TextView rewardButton = popupView.findViewById(R.id.tv_rewardButton);
      TextView rewardTopTextView = popupView.findViewById(R.id.tv_rewardTop);
      TextView rewardBottomTextView = popupView.findViewById(R.id.tv_rewardBottom);
      TextView timeText = popupView.findViewById(R.id.tv_time);

      // The three texts are parsed as HTML, so markup inside them is rendered as styling rather
      // than shown literally.
      rewardTopTextView.setText(Html.fromHtml(rewardTopText));
      rewardButton.setText(Html.fromHtml(rewardButtonText));
      rewardBottomTextView.setText(Html.fromHtml(rewardBottomText));
      timeText.setText(String.format("%d秒", 3));
      showTime = 3;

      // The huge duration keeps the timer from finishing on its own; it stops itself instead.
      // Ticks show 3, 2, 1 and 0 seconds, and on the tick showing 0 the label hides, the close
      // button appears and the timer cancels, leaving showTime at -1.
      CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          timeText.setText(String.format("%d秒", showTime));
          if (showTime == 0) {
            timeText.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            cancel();
          }
          showTime--;
        }


        @Override
        public void onFinish() {

        }
      };
      closeButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {

          popupWindow.dismiss();
        }
      });
      timer.start();

      rewardButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          HashMap<String, String> params = new HashMap<>();
          params.put("entrance", "lite_mall_home_list");
          EventTracker.onEvent("u_litemall_reward_ad_show_click", params);
          if (activity != null) {
            AdController.RewardListener rewardVideoCallback = new AdController.RewardListener() {
              @Override
              public void onReward( String adsId) {

              }

              @Override
              public void onClose(String adsId, String code) {
                // The video reward is requested when the ad closes, whether or not onReward fired;
                // a code-1 reply shows the amount from incentive_flash, swaps the entry image and
                // blocks further taps.
                ApiClient.getInstance().api.getVideoReward("lite_mall_home_list")
                    .enqueue(new ResponseCallback() {
                      @Override
                      public void OnSucceed( String result) {
                        try {
                          JSONObject jsonObject = new JSONObject(result);
                          if( jsonObject.optInt("code") == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int flash = data.getInt("incentive_flash");
                            FlashToast.showIconTwoLineToast( AppBoxApplication.getHostContext(), R.drawable.flash_cion_img_toast, "成功观看视频", "获得+"+flash+"额外闪电币奖励");
                            // findViewById runs on this view, not the popup, so it changes the
                            // entry image inside this view's own layout.
                            ImageView iv = findViewById(R.id.read_redpacket);
                            iv.setImageResource(R.drawable.img_mid_circle);
                            //点击后不可以再次点击
                            canClick = false;
                          }
                        } catch (JSONException e) {
                          e.printStackTrace();
                        }
                        // Runs after any successful reply, including one that fails to parse, so
                        // the entry state is cleared in every outcome, as in OnFailed.
                        RewardEntryState.setTopText("");
                        RewardEntryState.setButtonText("");
                        RewardEntryState.setBottomText("");
                        RewardEntryState.setPosition(0, 0);
                        RewardEntryState.refresh();
                      }

                      @Override
                      public void OnFailed(int code, String msg) {
                        RewardEntryState.setTopText("");
                        RewardEntryState.setButtonText("");
                        RewardEntryState.setBottomText("");
                        RewardEntryState.setPosition(0, 0);
                        RewardEntryState.refresh();
                      }
                    });
              }

              @Override
              public void onError(String s) {

              }

              @Override
              public void pullupRewardedVideoSuccessed( String adsType) {

              }
            };

            // The ad load starts before the dismiss call, and that dismiss triggers the dismiss
            // listener, which also requests the popup reward.
            AdLoader.getInstance().loadRewardVideoAd2(128L, 1, rewardVideoCallback, activity, new JSONObject().toString(),"gyg",false);
            popupWindow.dismiss();
          }

        }
      });

      // Every close path, whether the close button, the reward button or the popup losing focus,
      // ends here.
      popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          //领取奖励
          ApiClient.getInstance().api.getPopupReward("lite_mall_home_list")
              .enqueue(new ResponseCallback() {
                @Override
                public void OnSucceed( String result) {
                  try {
                    JSONObject jsonObject = new JSONObject(result);
                    if( jsonObject.optInt("code") == 1) {
                      JSONObject data = jsonObject.getJSONObject("data");

                      // optInt yields 0 when flash_amount is absent, so the toast then reports 0
                      // instead of throwing.
                      int flash_amount = data.optInt("flash_amount");
                      ToastUtils.show(AppBoxApplication.getHostContext(), "恭喜获得奖励"+flash_amount+"闪电币",Toast.LENGTH_SHORT);
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  RewardEntryState.setTopText("");
                  RewardEntryState.setButtonText("");
                  RewardEntryState.setBottomText("");
                  RewardEntryState.setPosition(0, 0);
                  RewardEntryState.refresh();
                }

                @Override
                public void OnFailed(int code, String msg) {
                  RewardEntryState.setTopText("");
                  RewardEntryState.setButtonText("");
                  RewardEntryState.setBottomText("");
                  RewardEntryState.setPosition(0, 0);
                  RewardEntryState.refresh();
                }
              });
          // If the popup closes before the countdown ends, cancelling here stops further ticks
          // from updating its views.
          timer.cancel();
          canClick = false;
          if (statusListener != null) {
            statusListener.onDismissed();
          }
        }
      });

      // Centred over the activity's decor view with no offset; an exception anywhere above lands
      // in the catch before this call, so the popup is not shown.
      popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (parser != null) {
        parser.close();
      }
      if (savedResources != null) {
        ResourceRepairer.restorePreloadedDrawables(activity.getResources(), savedResources);
      }
    }
  }
}
