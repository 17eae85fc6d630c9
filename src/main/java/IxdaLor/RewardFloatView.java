/*
 * Shows a floating reward button that inflates its layout from the host context's resources and
 * starts hidden. Clicking the image hides the view. If a listener was set through
 * setRewardFloatListener, the click also marks rewarded, forwards the click and stops
 * RewardBoxWindow's animation. hideFloat performs the same hide through the view's message queue.
 */
package IxdaLor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import c.l.a.R;

/**
 * 发放金币按钮
 */
public class RewardFloatView extends FrameLayout{
	
	private ImageView floatImage;
	private RewardFloatListener rewardListener;
	/**
	 * Turns true only on a click while a listener is set; nothing in this class resets it.
	 */
	public boolean rewarded = false;
	private Context context;
	private View contentView;
	private Context hostContext;

	public RewardFloatView(Context context,Context hostContext,RewardFloatListener listener) {
		super(context);
		this.context = context;
		this.hostContext = hostContext;
		// Layout and drawable come from hostContext, with clearPreloadedDrawables and
		// restorePreloadedDrawables paired around inflation.
		ResourceRepairer.repairResources(hostContext);
		Object cacheDrawable = null;
		try {
			cacheDrawable = ResourceRepairer.clearPreloadedDrawables(hostContext.getResources());
			removeAllViews();
			if(contentView == null){
				contentView = LayoutInflater.from(hostContext).inflate(R.layout.window_reward_float,
						null);
			}
			floatImage=(ImageView) contentView.findViewById(R.id.iv_reward_float);
			ImageLoader2.loadImage(floatImage,R.drawable.ad_reward_float_box);
			addView(contentView);
			setVisibility(View.GONE);

			floatImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The view is hidden before the listener runs, even when no listener is set.
					setVisibility(View.GONE);
					postInvalidate();

					if(rewardListener != null){
						rewarded = true;
						rewardListener.onRewardClick(v);
						RewardBoxWindow.stopAnimation();
						
					}

				}
			});

		} catch (Exception ex) {
			// Any failure is logged, leaving the view without content.
			String e = "11 " + ex.getMessage();
			Log.e("RewardFloatView", e, ex);
		}finally {
			if (cacheDrawable != null) {
				ResourceRepairer.restorePreloadedDrawables(hostContext.getResources(), cacheDrawable);
			}
		}

	}
	
	public void setRewardFloatListener(RewardFloatListener listener){
		rewardListener = listener;
	}
	
	public static interface  RewardFloatListener{
		void onRewardClick(View v);
	}
	public void hideFloat(){
		// View.post runs the hide on the UI thread, so hideFloat can be called from any thread.
		post(new Runnable() {
			public void run() {
				setVisibility(View.GONE);
				postInvalidate();
			}
		});
	}

	/**
	 * Only drops the context reference; hostContext is kept.
	 */
	public void releaseContext() {
		this.context = null;
	}
}
