/*
 * Shows one step of a guide chosen by the rank argument: ranks 0, 1 and 2 each get their own title
 * and rank icon, and any other value gets the daily variant. The title is not set here but sent to
 * the host through SpecialRedPacketOpenGuideActivity's change-title broadcast. The next button
 * closes the host and announces this with a local broadcast.
 */
package c.l.a.views;

import IxdaLor.ImageLoader2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import c.l.a.AppBoxApplication;
import c.l.a.R;

public class SpecialRedPacketFragment extends Fragment implements View.OnClickListener {
	public static final String key_rank = "key_rank";
	private View next_step;
	private int rank = 0;

	/**
	 * Storing rank in the arguments bundle keeps it across fragment recreation; onCreate reads it
	 * back and needs these arguments to be present.
	 */
	public static SpecialRedPacketFragment newInstances(int rank) {
		SpecialRedPacketFragment fragment = new SpecialRedPacketFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(key_rank, rank);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rank = getArguments().getInt(key_rank);
		if (rank == 0) {
			SpecialRedPacketOpenGuideActivity.sendChangeTitleBroadcastReceiver(getActivity(), getString(R.string.hot_seat_task_0_title));
		} else if (rank == 1) {
			SpecialRedPacketOpenGuideActivity.sendChangeTitleBroadcastReceiver(getActivity(), getString(R.string.hot_seat_task_1_title));
		} else if (rank == 2) {
			SpecialRedPacketOpenGuideActivity.sendChangeTitleBroadcastReceiver(getActivity(), getString(R.string.hot_seat_task_2_title));
		} else {
			SpecialRedPacketOpenGuideActivity.sendChangeTitleBroadcastReceiver(getActivity(), getString(R.string.hot_seat_task_daily_title));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hot_seat_task_fragment_layout, container, false);
		next_step = view.findViewById(R.id.next_step);
		next_step.setOnClickListener(this);
		ImageView icon = view.findViewById(R.id.icon);
		// Drawable numbers run one ahead of rank, so rank 0 shows hot_seat_rank_1 and rank 2 shows
		// hot_seat_rank_3.
		if (rank == 0) {
			icon.setImageResource(R.drawable.hot_seat_rank_1);
		} else if (rank == 1) {
			icon.setImageResource(R.drawable.hot_seat_rank_2);
		} else if (rank == 2) {
			icon.setImageResource(R.drawable.hot_seat_rank_3);
		} else {
			icon.setImageResource(R.drawable.hot_seat_rank_daily);
		}
		ImageView seat_icon = view.findViewById(R.id.seat_icon);
		ImageLoader2.loadResource(seat_icon, R.drawable.seat_icon);
		return view;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == next_step.getId()) {
			// The host is finished first, and only then is action_finish_activity sent through
			// LocalBroadcastManager for the host context.
			getActivity().finish();
			Intent intent = new Intent();
			intent.setAction("action_finish_activity");
			LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(intent);

		}
	}
}
