/*
 * Builds a power-saving summary screen once, in onCreate. Today and month figures and three of
 * today's metrics come from the PowerSavingManager singleton. The app power ranking becomes one
 * row per entry in the root layout, or a single empty-state row when the ranking is empty. A touch
 * listener on the scroll view shows or hides a shape view by scroll position, and the back button
 * finishes the activity.
 */
package c.l.a.views;

import IxdaLor.ApkUseHistory;
import IxdaLor.PowerSavingManager;
import IxdaLor.ImageLoader2;

import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import c.l.a.R;

import java.util.List;

public class PowerSavingCenterActivity extends AppBoxBaseActivity implements View.OnClickListener {

	private TextView mode1_time;
	private TextView mode2_time;
	private TextView mode3_time;
	private LinearLayout rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_power_saving_activity);
		List<ApkUseHistory> apps = PowerSavingManager.getInstance().getAppPowerRanking();
		String ranking = apps.toString();
		((TextView) findViewById(R.id.title)).setText("省电中心");
		findViewById(R.id.back).setOnClickListener(this);

		// shape is assigned here, before the listener below can fire, because that listener
		// dereferences it on every move event.
		rootView = (LinearLayout) findViewById(R.id.root_view);
		today_text1 = (TextView) findViewById(R.id.today_text1);
		today_text2 = (TextView) findViewById(R.id.today_text2);
		month_text1 = (TextView) findViewById(R.id.month_text1);
		month_text2 = (TextView) findViewById(R.id.month_text2);
		shape = findViewById(R.id.shape);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Only move events change visibility: at the top (scrollY 0 or less) the shape is
				// hidden, anywhere lower it is shown. Returning false leaves the event unconsumed,
				// so the ScrollView still scrolls.
				if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					int scrollY = scrollView.getScrollY();
					int height = scrollView.getHeight();
					if (scrollY <= 0) {
						shape.setVisibility(View.GONE);
					} else {
						shape.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});

		// Each array is read at indexes 0 and 1, so it must hold at least two entries. Index 0 is
		// parsed as HTML, index 1 is set as plain text.
		String[] today = PowerSavingManager.getInstance().getTodayPowerSavingInfo();
		String[] month = PowerSavingManager.getInstance().getMonthPowerSavingInfo();

		today_text1.setText(Html.fromHtml(today[0]));
		today_text2.setText(today[1]);

		month_text1.setText(Html.fromHtml(month[0]));
		month_text2.setText(month[1]);

		mode1_time = (TextView) findViewById(R.id.mode1_time);
		mode2_time = (TextView) findViewById(R.id.mode2_time);
		mode3_time = (TextView) findViewById(R.id.mode3_time);
		mode1_time.setText(PowerSavingManager.getInstance().getTodayDuration());
		mode2_time.setText(PowerSavingManager.getInstance().getTodayCount());
		mode3_time.setText(PowerSavingManager.getInstance().getTodayPower());

		List<ApkUseHistory> appPowerRanking = PowerSavingManager.getInstance().getAppPowerRanking();
		// Rows are appended in list order. They are inflated without a parent, so the default
		// layout params from addView apply to each row.
		if (appPowerRanking.size() > 0) {
			for (int i = 0; i < appPowerRanking.size(); i++) {
				View view = getLayoutInflater().inflate(R.layout.power_saving_child, null);
				if (view == null) {
					continue;
				}
				ApkUseHistory apkUseHistory = appPowerRanking.get(i);
				ImageLoader2.displayImage(
						(ImageView) view.findViewById(R.id.apk_icon),
						apkUseHistory.getApkIcon(),
						R.drawable.app_default_icon);
				TextView apk_name = (TextView) view.findViewById(R.id.apk_name);
				TextView percent = (TextView) view.findViewById(R.id.percent);
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
				apk_name.setText(apkUseHistory.getApkName());
				// The label shows the raw value, while the bar gets it cast to int, which drops
				// any fraction: 42.7 would read 42.7% with bar progress 42.
				percent.setText(apkUseHistory.getPercent() + "%");
				progressBar.setProgress((int) apkUseHistory.getPercent());
				rootView.addView(view);
			}
		} else {
			View view = getLayoutInflater().inflate(R.layout.power_saving_child_empty, null);
			if (view != null) {
				rootView.addView(view);
			}
		}

	}

	private View shape;
	private TextView today_text1;
	private TextView today_text2;
	private TextView month_text1;
	private TextView month_text2;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}

	@Override
	protected String getPageId() {
		return "p_user_battery";
	}
}
