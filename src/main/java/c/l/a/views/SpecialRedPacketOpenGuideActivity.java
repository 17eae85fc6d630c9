/*
 * Hosts a single SpecialRedPacketFragment whose rank comes from the key_rank extra. The title bar
 * starts as view_detail and changes whenever an ACTION_CHANGE_TITLE local broadcast arrives. The
 * receiver is registered in onCreate and unregistered in onDestroy. Every onCreate also fires
 * activateHotSeatIconTask with the user and device ids and ignores the result.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.ResponseCallback;
import IxdaLor.UserManager;
import IxdaLor.ViewUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.utils.GlobalConfig;

public class SpecialRedPacketOpenGuideActivity extends AppBoxBaseActivity {
	public static final String ACTION_CHANGE_TITLE = "action_change_title";

	private Fragment fragment1;
	private TextView title;
	private int rank = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_red_packet_layout);
		title = findViewById(R.id.title);
		// Uses the same key as SpecialRedPacketFragment.key_rank; a missing extra gives rank 0.
		rank = getIntent().getIntExtra("key_rank", 0);
		// Calls the String overload below, which needs the title view to be found first.
		setTitle(getString(R.string.view_detail));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		if (savedInstanceState == null) {
			fragment1 = SpecialRedPacketFragment.newInstances(rank);

			// commit() runs later, so on a fresh start the fragment's title broadcast arrives
			// after the receiver below is registered.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment1).commit();
		} else {
			// The restored fragment sent its title before the receiver was registered; the title
			// view keeps its text (freezesText) instead.
			fragment1 = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
		broadcastReceiverExt = new BroadcastReceiverExt();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_CHANGE_TITLE);
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiverExt, intentFilter);
		ApiClient.getInstance().api.activateHotSeatIconTask(UserManager.getInstance().getYid(), GlobalConfig.getInstance().getDeviceId()).enqueue(new ResponseCallback() {
			@Override
			public void OnFailed(int err_code, String message) {

			}

			@Override
			public void OnSucceed(String result) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		ViewUtils.setBackgroundResourceSafe(findViewById(R.id.back), R.drawable.ripple_bg_fff5f3);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiverExt);
	}

	@Override
	public void onBackPressed() {
		// The first fragment is added without a back stack entry, so back normally finishes the
		// activity.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
			finish();
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Overloads Activity.setTitle with a String parameter and writes to the custom title view, not
	 * the window title.
	 */
	public void setTitle(String title_str) {
		title.setText(title_str);
	}

	private BroadcastReceiverExt broadcastReceiverExt;

	/**
	 * An inner class, so onReceive can call the activity's setTitle; any other action is ignored.
	 */
	class BroadcastReceiverExt extends BroadcastReceiver {

		private BroadcastReceiverExt() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (ACTION_CHANGE_TITLE.equals(action)) {
					String title_r = intent.getStringExtra("title");
					setTitle(title_r);
				}
			}
		}
	}

	/**
	 * Static, so senders such as the fragment need only a context; LocalBroadcastManager keeps
	 * delivery within the app's process.
	 */
	public static void sendChangeTitleBroadcastReceiver(Context context, String title) {
		Intent intent = new Intent(ACTION_CHANGE_TITLE);
		intent.putExtra("title", title);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	protected String getPageId() {
		return "p_task_hotseat";
	}
}
