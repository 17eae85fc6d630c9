/*
 * Shows a floating window view that the user can tap or drag. A tap either asks the content
 * provider to open an activity or, when hasGoodAd is set, shows a full-screen reward popup. A drag
 * ends with an animated snap to the nearer side edge. The window position lives in layoutParams,
 * which setParams must supply before any touch, rotation or postInvalidate call, and every move is
 * pushed through windowManager.updateViewLayout. Snap and rotation results are stored in the
 * static savedX/savedY and persisted through the provider method
 * "method_update_read_float_position".
 */
package IxdaLor;

import android.os.CountDownTimer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatAnchorView extends FrameLayout implements View.OnClickListener{

	// 悬浮窗布局参数
	private WindowManager.LayoutParams layoutParams;
	// 窗口管理器
	private WindowManager windowManager;
	// 上下文
	private Context context;

	private String channelType;

	private String adType;

	private String topText;
	private String bottomText;
	private String buttonText;
	private int countdown;
	private Activity activity;

	private boolean isGuideNeeded;
	private boolean leftOrRight;

	public void clearActivity(){
		this.activity = null;
	}

	/**
	 * Static, so all instances share one popup reference; each showRewardDialog call replaces it,
	 * and the popup's close and button listeners dismiss through this field.
	 */
	private static PopupWindow rewardPopup;
	private boolean isRewardShown;

	//屏幕宽度
	private int screenWidth;


	// 当前是否是吸边状态
	private boolean                mIsAnchoring;


	private DrawerLayout drawerLayout;

	private float mTouchDownX;
	private float mTouchDownY;
	/**
	 * Raw coordinates are screen-based, so tap detection is unaffected by the window itself moving
	 * under the finger.
	 */
	private float mTouchDownRawX;
	private float mTouchDownRawY;
	private float mTouchUpRawX;
	private float mTouchUpRawY;

	/**
	 * Shared by every instance and rewritten on each animation frame and on rotation, which also
	 * rescales savedY.
	 */
	public static int savedX=-1,savedY=-1;

	/**
	 * Decides what a tap does: provider navigation when false, broadcast plus reward popup when
	 * true.
	 */
	private boolean hasGoodAd;

	private int videoFlash;
	// 设置Touch事件监听
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("anchor_debug", "onTouchEvent  isAnchoring="+mIsAnchoring);
		// 如果正在执行动画，不处理Touch事件
		if (mIsAnchoring) {
			// Consuming the event here means a gesture during the snap cannot start a second
			// animation.
			return true;
		}

		switch (event.getAction()) {
			// DOWN seeds the "up" values as well, so a tap with no MOVE in between measures zero
			// displacement.
			case MotionEvent.ACTION_DOWN:
				mTouchDownX = event.getX();
				mTouchDownY = event.getY();
				mTouchDownRawX = event.getRawX();
				mTouchDownRawY = event.getRawY();
				mTouchUpRawX = event.getRawX();
				mTouchUpRawY = event.getRawY();
				break;
			// MOVE only tracks the latest raw position; the window is not dragged along here, only
			// snapped afterwards by animateToEdge.
			case MotionEvent.ACTION_MOVE:
				mTouchUpRawX = event.getRawX();
				mTouchUpRawY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// A tap needs both axes within the touch slop: with a 24 px slop, a 10 px by 5 px
				// drift counts as a tap, while 30 px horizontally counts as a drag.
				if ((Math.abs((mTouchDownRawX - mTouchUpRawX)) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) &&
						(Math.abs(mTouchDownRawY - mTouchUpRawY)) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {//点击事件
					if (!hasGoodAd) {
						// isGuideNeeded selects which provider method, and so which activity, the
						// tap opens.
						if (isGuideNeeded) {
							ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI),
									"method_open_litemall_guide_activty", null, null);
						} else {
							ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI),
									"method_open_read_income_activty", null, null);
						}
					} else {
						// The broadcast is sent on every good-ad tap, but showRewardDialog shows
						// its popup at most once per instance.
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent().setAction("action_litemall_detail_good_ad_show"));

						showRewardDialog();
					}
				} else { // 滑动事件
					animateToEdge();
				}
				break;
		}
		return true;
	}

	// 屏幕方向改变时调用
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Read after the configuration change, so width and height already reflect the new
		// orientation.
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Both branches use half the screen height as the side threshold, so x is compared against
		// that value in either orientation.
		int screenMiddleX=screenHeight/2;
		if(newConfig.orientation==newConfig.ORIENTATION_LANDSCAPE){
			//ORIENTATION_LANDSCAPE表示横屏方向
			screenMiddleX=screenHeight/2;
		}
		// Scales y by height over width, multiplying before the integer division: savedY 800 with
		// width 1920 and height 1080 gives 864000 / 1920 = 450.
		int newScreenHeight = savedY * screenHeight/screenWidth;

		if (layoutParams.x < screenMiddleX) {
			layoutParams.x = 0;
			layoutParams.y =newScreenHeight ;
		} else {
			layoutParams.x = screenWidth;
			layoutParams.y = newScreenHeight;
		}

		// Keeps the window above the bottom: at density 3 the offset is 600 px, so a height of
		// 1080 yields y = 480.
		if (layoutParams.y >= screenHeight) {
			layoutParams.y = screenHeight - (int)(context.getResources().getDisplayMetrics().density * (float)200 + 0.5f);
		}
		// The new position is persisted before the layout update is applied.
		savedX = layoutParams.x;
		savedY = layoutParams.y;
		Bundle bundle = new Bundle();
		bundle.putInt("x_pos", savedX);
		bundle.putInt("y_pos", savedY);
		ProviderCaller
		.call(
				context.getContentResolver(),
				Uri.parse(ApkContentProvider.CONTENT_URI),
				"method_update_read_float_position",
				null, bundle);

		windowManager.updateViewLayout(this, layoutParams);
	}

	// 松手后吸附到屏幕边缘
	public void animateToEdge() {
		// Set before the animator is posted, so touches are ignored until the final frame clears
		// it.
		mIsAnchoring = true;
		int displayWidth = windowManager.getDefaultDisplay().getWidth();
		int displayHeight = windowManager.getDefaultDisplay().getHeight();
		// Cached in the field for the animator's left/right test.
		screenWidth = displayWidth;
		int centerX = layoutParams.x + getWidth() / 2;
		int deltaX;
		// The four branches reduce to two: a centre at or left of half the width goes to x = 0,
		// anything else goes flush right. Example: width 1080, x 300, view 100 gives centre 350,
		// so deltaX = -300.
		if (centerX <= getWidth() / 2) {
			deltaX = -layoutParams.x;
		} else if (centerX <= displayWidth / 2) {
			deltaX = -layoutParams.x;
		} else if (centerX >= displayWidth - getWidth() / 2) {
			deltaX = displayWidth - layoutParams.x - getWidth();
		} else {
			deltaX = displayWidth - layoutParams.x - getWidth();
		}
		int deltaY;
		// Vertical movement only pulls the window back inside the screen; otherwise y is kept.
		if (layoutParams.y < 0) {
			deltaY = -layoutParams.y;
		} else if (layoutParams.y + getHeight() >= displayHeight) {
			deltaY = displayHeight - layoutParams.y - getHeight();
		} else {
			deltaY = 0;
		}
		// Duration follows the dominant axis, 600 ms per full width or 900 ms per full height. The
		// deltas can be negative, hence the abs: -300 / 1080 * 600 truncates to -166, so the snap
		// takes 166 ms.
		int duration = Math.abs(deltaX) > Math.abs(deltaY) ? (int) ((float) deltaX / displayWidth * 600.0f)
				: (int) ((float) deltaY / displayHeight * 900.0f);
		post(new AnchorAnimator(Math.abs(duration), deltaX, deltaY, System.currentTimeMillis()));
	}

	/**
	 * 平移动画
	 * 
	 */
	class AnchorAnimator implements Runnable {
		
		/**
		 * Start coordinates are captured when animateToEdge constructs the animator, before any
		 * frame has run.
		 */
		public AnchorAnimator(int duration, int deltaX, int deltaY, long startTime) {
			super();
			this.mDuration = duration;
			this.mStartTime = startTime;
			mInterpolator = new AccelerateDecelerateInterpolator();
			this.deltaX = deltaX;
			this.deltaY = deltaY;
			startX = layoutParams.x;
			startY = layoutParams.y;
			}

		private long   mStartTime;
		private int    mDuration;
		private int    deltaX;
		private int    deltaY;
		private int    startX;
		private int    startY;
		private Interpolator mInterpolator;
		
		/**
		 * With a duration of 0, the first run already meets the end condition, so the division by
		 * mDuration below is never reached.
		 */
		@Override
		public void run() {
			// On the last run, the target position is applied as final, the side is
			// recorded, and it is persisted through the provider.
			if (System.currentTimeMillis() >= mStartTime + mDuration) {
				mIsAnchoring= false;
				layoutParams.x = startX + deltaX;
				layoutParams.y = startY + deltaY;
				savedX=layoutParams.x;
				savedY=layoutParams.y;
				windowManager.updateViewLayout(FloatAnchorView.this, layoutParams);
				if(savedX<screenWidth/2){
					leftOrRight = true;
				}else{
					leftOrRight = false;
				}

				Bundle bundle = new Bundle();
				bundle.putInt("x_pos", savedX);
				bundle.putInt("y_pos", savedY);
				ProviderCaller
				.call(
						context.getContentResolver(),
						Uri.parse(ApkContentProvider.CONTENT_URI),
						"method_update_read_float_position",
						null, bundle);
				return;
			}
			
			// In-progress frames judge the side from the previous frame's savedX; the final frame
			// recomputes it from the target position.
			if(savedX<screenWidth/2){
				leftOrRight = true;
			}else{
				leftOrRight = false;
			}
			
			// Elapsed time becomes a fraction of the duration, which the accelerate-decelerate
			// curve maps onto the delta: at 100 of 200 ms the fraction 0.5 maps to 0.5, moving
			// -150 of a -300 px deltaX.
			float delta = mInterpolator.getInterpolation((float) (System.currentTimeMillis() - mStartTime) / mDuration);
			int tmpX = (int) (deltaX * delta);
			int tmpY = (int) (deltaY * delta);
			layoutParams.x = startX + tmpX;
			layoutParams.y = startY + tmpY;

			savedX=layoutParams.x;
			savedY=layoutParams.y;
			windowManager.updateViewLayout(FloatAnchorView.this, layoutParams);
			// Re-posts about every 16 ms, roughly 60 frames per second, until the elapsed time
			// reaches the duration.
			postDelayed(this, 16);
		}
	};

    /**
     * True when the last snapped or animated x lies left of half of screenWidth; it stays false
     * until the first animation frame runs.
     */
    public boolean getLeftOrRight(){
		return leftOrRight;
	}

	public void setDrawerLayoutVisible(int i) {
		if(null != drawerLayout) {
			drawerLayout.setVisibility(i);
		}
	}

	/**
	 * The constructor leaves layoutParams unset; setParams must be called before the view is used.
	 */
	protected FloatAnchorView(Context context, Activity activity) {
		super(context);
		this.context = context;
		this.activity = activity;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Re-applies layoutParams to the window rather than redrawing. WindowManager throws
	 * IllegalArgumentException when the view is not attached, and that exception is caught here.
	 */
	@Override
	public void postInvalidate() {
		// 更新浮动窗口位置参数
		try {
			windowManager.updateViewLayout(this, layoutParams);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}

	public void setIsShowing(boolean b) {
	}

	public void setParams(WindowManager.LayoutParams params) {
		this.layoutParams = params;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

			default:
				break;
		}
	}

	/**
	 * isRewardShown is reset only when showing fails, so an instance shows the popup at most once.
	 */
	public void showRewardDialog() {
		if (isRewardShown == false) {
			isRewardShown = true;
			// The object returned by clearPreloadedDrawables is passed back to
			// restorePreloadedDrawables in finally, whether inflation succeeds or throws.
			ResourceRepairer.repairResources(context);
			Object cacheDrawable = null;
			XmlResourceParser parser = null;
			try {
				cacheDrawable = ResourceRepairer.clearPreloadedDrawables(context.getResources());
				// The layout is inflated through an explicit XmlResourceParser from this context's
				// resources, and the parser is closed in finally.
				parser = context.getResources().getLayout(R.layout.dialog_checkin_video);
				View contentView = LayoutInflater.from(context).inflate(parser, null);
				this.rewardPopup = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
				rewardPopup.setOutsideTouchable(true);
				rewardPopup.setFocusable(true);

				final TextView timeText = (TextView) contentView.findViewById(R.id.tv_time);
				final ImageView closeImage = (ImageView) contentView.findViewById(R.id.img_close);
				TextView rewardButton = (TextView) contentView.findViewById(R.id.tv_rewardButton);
				TextView rewardTop = (TextView) contentView.findViewById(R.id.tv_rewardTop);
				TextView rewardBottom = (TextView) contentView.findViewById(R.id.tv_rewardBottom);
				// The three texts are rendered as HTML.
				rewardButton.setText(Html.fromHtml(buttonText));
				rewardTop.setText(Html.fromHtml(topText));
				rewardBottom.setText(Html.fromHtml(bottomText));


				// Asks the provider to stop its read timer before the popup's own countdown
				// starts.
				ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "stop_read_timer", null, null);
				timeText.setText(String.format("%d秒", 3));
				countdown = 3;

				// A total of Integer.MAX_VALUE ms (about 24.8 days) keeps the timer ticking each
				// second until onDismiss cancels it. Ticks show 3, 2, 1 and 0, and at 0 the time
				// text is swapped for the close image; countdown keeps decreasing after that while
				// hidden.
				final CountDownTimer tt = new CountDownTimer(Integer.MAX_VALUE, 1000) {

					@Override
					public void onTick(final long millisUntilFinished) {
						timeText.setText(String.format("%d秒", countdown));
						if (countdown == 0) {
							timeText.setVisibility(View.GONE);
							closeImage.setVisibility(View.VISIBLE);
						}
						countdown--;
					}

					@Override
					public void onFinish() {

					}
				};
				closeImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						rewardPopup.dismiss();
					}

				});




			rewardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent().setAction("action_litemall_detail_good_ad_button_click"));
					// The branches are tried in order: the matching channel and ad type only close
					// the popup; otherwise an activity with the matching package loads a reward
					// video; everything else is delegated to the provider.
					if ("app_plugin".equals(channelType) && "b".equals(adType)) {
						rewardPopup.dismiss();
					} else if (activity != null && activity.getPackageName().equals("c.l.a")) {
						// Only onClose acts: it requests "lite_mall_flow" and, on code 1, shows
						// data.incentive_flash in a toast; JSON errors are only printed.
						AdLoader.getInstance().loadRewardVideoAd2(130, 1, new AdController.RewardListener() {
							@Override
							public void pullupRewardedVideoSuccessed(String s) {

							}

							@Override
							public void onReward(String s) {

							}

							@Override
							public void onClose(String s, String ADLable) {
								ApiClient.getInstance().api.request("lite_mall_flow").execute(new ResponseCallback() {

									@Override
									public void OnSucceed(final String result) {
										JSONObject o = null;
										try {
											o = new JSONObject(result);
											if (o.optInt("code") == 1) {
												final int flash = o.getJSONObject("data").getInt("incentive_flash");
												FlashToast.showIconTwoLineToast(AppBoxApplication.getAppContext(), R.drawable.flash_cion_img_toast, "成功观看视频", "获得+" + flash + "额外闪电币奖励");
											}
										} catch (final JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void OnFailed(final int errorno, final String errorMessage) {

									}
								});
							}

							@Override
							public void onError(String s) {

							}
						}, activity, new org.json.JSONObject().toString(), "gyg", false);
						rewardPopup.dismiss();
					} else {
						Bundle outerBundle = new Bundle();
						outerBundle.putInt("video_flash", videoFlash);
						outerBundle.putString("package", "plugin");
						outerBundle.putString("type", "old");
						// A blank channelType is replaced with "feed_flow" and stored in the
						// field, so later taps reuse it.
						if (StringUtils.isBlank(channelType)) {
							channelType = "feed_flow";
						}
						outerBundle.putString("channel_type", channelType);
						ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_show_video_dialog", null, outerBundle);
						rewardPopup.dismiss();
					}
				}
			});

			// Every dismissal path, whether the close image, the button or an outside touch, stops
			// the countdown here. The pending "lite_mall_flow" request is cancelled only when
			// buttonText is not blank.
			rewardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (StringUtils.isNotBlank(buttonText)) {
						ApiClient.getInstance().api.cancelRequest("lite_mall_flow").execute(new ResponseCallback() {
							@Override
							public void OnSucceed(String s) {

							}

							@Override
							public void OnFailed(int i, String s) {

							}
						});
					}
					tt.cancel();
				}
			});

			// Anchored to the activity's decor view; after clearActivity this throws, the catch
			// below resets the flag, and a later tap can try again.
			rewardPopup.showAtLocation(this.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			tt.start();


			} catch (Exception e) {
				e.printStackTrace();
				isRewardShown = false;
			} finally {
			if (parser != null) {
				parser.close();
			}
			if (cacheDrawable != null) {
				ResourceRepairer.restorePreloadedDrawables(context.getResources(), cacheDrawable);
			}
		}
	}
	}

}
