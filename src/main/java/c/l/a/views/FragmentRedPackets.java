/*
 * Shows the red-packet task list in a swipe-refreshable RecyclerView and switches between the
 * list, a no-network view, a login prompt and an empty view based on RedPacketManager's cached
 * packets, login state and connectivity. refreshUI is where the adapter rows are rebuilt from that
 * cache: a banner row and an account row go on top, and an extra row follows each expanded packet.
 * Local broadcasts drive updates: list and user-info refreshes call refreshUI, a redPacketShow
 * broadcast fetches the income list and pops the income panel, and a bind-WeChat broadcast opens
 * phone binding. Becoming visible or resuming schedules a delayed check that shows the novice
 * open-red-packet overlay when RedPacketManager reports a finished packet. One Handler carries the
 * overlay check, the open animation and the income panel's auto-hide, and onDestroy unregisters
 * the receivers and removes the pending overlay check.
 */
package c.l.a.views;

import IxdaLor.RedPacketsAdapter;
import IxdaLor.StatParamsBuilder;
import IxdaLor.UserManager;
import IxdaLor.StatisticsReporter;
import IxdaLor.BannerManager;
import IxdaLor.PopMessageHelper;
import IxdaLor.ExchangeRate;
import IxdaLor.EventTracker;
import IxdaLor.NetworkUtils;
import IxdaLor.StatisticsLogger;
import IxdaLor.PopupHelper;
import IxdaLor.RedPacketItem;
import IxdaLor.RedPacketManager;
import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;
import IxdaLor.NotificationHelper;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.model.RedPacket;
import c.l.a.views.customviews.CustomTitleView;
import c.l.a.views.customviews.OpenRedPacketView;
import c.l.a.views.overscrollbounceeffect.RecyclerViewOverScrollDecorAdapter;
import c.l.a.views.overscrollbounceeffect.VerticalOverScrollBounceEffectDecorator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handed to RedPacketsAdapter both in its constructor and through setListener, and to the
 * SwipeRefreshLayout as its refresh listener.
 */
public class FragmentRedPackets extends AppBoxBaseFragment implements RedPacketsAdapter.PageListener,
		SwipeRefreshLayout.OnRefreshListener {
	private static final String YAG = "FragmentRedPackets";

	public SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView red_packet_list;
	private RedPacketsAdapter redPacketsAdapter;
	private BindWeChatBroadcastReceiver bindWeChatBroadcastReceiver;
	private View login;
	private View go_login_view;
	private MsgReceiver msgReceiver;
	private View network;
	/**
	 * Null until showOpenRedPacketView first inflates the ViewStub, so each visibility check on it
	 * tests for null first.
	 */
	private OpenRedPacketView openRedPacketView;
	private View empty_tag;
	/**
	 * This class never sets it to true, only clears it in onResume and when the page becomes
	 * invisible. While true, the overlay check runs after 100 ms instead of 600 ms, and when no
	 * overlay is due the task_list pop message is shown.
	 */
	public boolean isClickBottomBtn = false;

	/**
	 * Bound to the looper of the thread that creates the fragment; every delayed task in this
	 * class goes through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Action of the local broadcast that BindWeChatBroadcastReceiver listens for.
	 */
	public static final String BIND_WECHAT = "bind_wechat";
	private LinearLayout income_detail_ll;
	private ListView income_list;
	private ListAdapter listAdapter = new ListAdapter();

	/**
	 * True from showIncomeDetail until the hide animation ends; while true, redPacketShow
	 * broadcasts do not request the income list again.
	 */
	private boolean ifIncomeWindowShow = false;
	/**
	 * Cleared once the bottom is first reached, so u_show_task_bottom is reported at most once per
	 * fragment instance.
	 */
	private boolean needUploadData = true;

	/**
	 * The first onResume follows onCreateView, which already ran refreshUI(true), so only later
	 * resumes redo the refresh, overlay check and ad flag check.
	 */
	private boolean isFirstResume = true;

	private View reload_btn;
	/**
	 * Backing data for ListAdapter; cleared and refilled on each income response with code 1, each
	 * entry an HTML string.
	 */
	private ArrayList<String> incomeList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_red_packets_task, container, false);
		empty_tag = view.findViewById(R.id.empty_tag);
		reload_btn = view.findViewById(R.id.reload_btn);
		// The reload button and the no-network view both only ask RedPacketManager to reload; the
		// list on screen changes once refreshUI runs again.
		reload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RedPacketManager.getInstance().reloadPacketList();
			}
		});

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);
		red_packet_list = (RecyclerView) view.findViewById(R.id.red_packet_list);
		red_packet_list.setLayoutManager(new LinearLayoutManager(getActivity()));
		redPacketsAdapter = new RedPacketsAdapter(getActivity(), this);
		red_packet_list.setAdapter(redPacketsAdapter);
		// isInAbsoluteStart is overridden to return false, so the bounce decorator is never told
		// the list is at its absolute start.
		new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(red_packet_list) {
			@Override
			public boolean isInAbsoluteStart() {

				return false;
			}

		});

		redPacketsAdapter.setListener(this);

		go_login_view = view.findViewById(R.id.to_login);
		login = view.findViewById(R.id.login_btn);
		network = view.findViewById(R.id.network_view);
		network.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RedPacketManager.getInstance().reloadPacketList();
			}
		});
		// Unregistering first drops any receivers left from an earlier view of this same fragment
		// instance, so a recreated view does not register a second pair.
		unregisterLocalReceiver();
		registerLocalReveier();
		// Builds the first rows from whatever RedPacketManager already has cached, before any
		// reload finishes.
		refreshUI(true);
		BannerManager.loadBanners("red_envelope_page");
		// BannerManager holds one callback, which onDestroy resets to null; each banner load
		// rebuilds the rows so the banner row can appear or disappear.
		BannerManager.setCallback(new BannerManager.BannerCallback() {
			@Override
			public void onBannerCallBack() {
				String a = BannerManager.getApps().size() + "";
				refreshUI(true);
			}
		});

		red_packet_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Last scroll state seen, using RecyclerView's values: 0 idle, 1 dragging, 2 settling.
			// onScrolled only acts in state 1.
			int statue = 0;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				this.statue = newState;
				if (needUploadData) {
					// Takes the last child the layout manager holds as the bottom row; with no
					// children this is null and the check stops.
					View lastVisibleItem = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
					if (lastVisibleItem == null) {
						return;
					}
					int lastChildBottom = lastVisibleItem.getBottom();
					int recyclerViewBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
					int position = recyclerView.getLayoutManager().getPosition(lastVisibleItem);
					// Counts as the bottom only when that child ends exactly on the list's bottom
					// minus its bottom padding and is the last adapter item. For example, with
					// bottom 1000 and padding 20, the child must end at 980.
					if (lastChildBottom == recyclerViewBottom && position == (recyclerView.getLayoutManager().getItemCount() - 1)) {
						//滚动到底部
						needUploadData = false;
						EventTracker.onEvent("u_show_task_bottom", StatParamsBuilder.buildStatParams(null, "p_task", null, "i_task_detail", ""));
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (statue == 0) {
					//停止状态不做动作

				} else if (statue == 1) {
					//拖动状态
					hideIncomeDetail();
				} else if (statue == 2) {
					//惯性滑动
				}
			}
		});


		initIncomeWindow(view);
		return view;
	}

	/**
	 * Registers two receivers on the activity's LocalBroadcastManager: one for BIND_WECHAT, and
	 * one for list refresh, user-info refresh and redPacketShow. Any exception here is swallowed.
	 */
	private void registerLocalReveier() {
		try {
			msgReceiver = new MsgReceiver();
			bindWeChatBroadcastReceiver = new BindWeChatBroadcastReceiver();
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bindWeChatBroadcastReceiver,
					new IntentFilter(BIND_WECHAT));
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action_refresh_red_packet_list");
			intentFilter.addAction("action_refresh_user_info_state");
			intentFilter.addAction("redPacketShow");
			//红包信息更新时需要的更新
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver,
					intentFilter);
		} catch (Exception e) {

		}
	}

	private void initIncomeWindow(View view) {
		income_detail_ll = (LinearLayout) view.findViewById(R.id.income_detail_ll);
		income_list = (ListView) view.findViewById(R.id.income_list);
		// listAdapter reads incomeList directly, so requestIncome only has to refill that list and
		// notify.
		income_list.setAdapter(listAdapter);

	}

	@Override
	public void onRefresh() {
		// Turns the spinner on, then the manager's callback turns it off whatever isAll is.
		// Banners reload at the same time.
		mSwipeRefreshLayout.setRefreshing(true);
		RedPacketManager.getInstance().refreshPacketList(new RedPacketManager.BooleanCallback() {
			@Override
			public void call(boolean isAll) {
				if (mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		});
		BannerManager.loadBanners("red_envelope_page");
	}

	@Override
	public void refreshPage() {
		// Unlike onRefresh, this also refreshes user info. It neither turns the spinner on nor
		// reloads banners, but it still turns the spinner off when done.
		UserManager.getInstance().refreshUserInfo(true);
		RedPacketManager.getInstance().refreshPacketList(new RedPacketManager.BooleanCallback() {
			@Override
			public void call(boolean isAll) {
				if (mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * 请求收益列表
	 */
	private void requestIncome() {
		// Nothing is requested when logged out.
		if (UserManager.getInstance().isLogin()) {
			ApiClient.getInstance().api.getIncomeList(UserManager.getInstance().getUserToken()).enqueue(new ResponseCallback() {
				@Override
				public void OnSucceed(String data) {
					try {
						JSONObject object = new JSONObject(data);
						// Only code 1 replaces incomeList; any other code leaves the old entries
						// and the panel as they were. A non-empty result opens the panel.
						if (object.getInt("code") == 1) {
							incomeList.clear();
							JSONObject dataObject = object.getJSONObject("data");
							JSONArray content_list = dataObject.getJSONArray("content_list");
							for (int i = 0; i < content_list.length(); i++) {
								String content = content_list.getString(i);
								incomeList.add(content);
							}
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
							if (incomeList.size() > 0) {
								showIncomeDetail();
							}
						}
					} catch (JSONException e) {
						// A parse error after the clear can leave incomeList partly filled; the
						// adapter is notified so it matches what the list now holds.
						e.printStackTrace();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void OnFailed(int errCode, String msg) {

				}
			});
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			delayedShowWindow();
			try {
				// Wrapped so that a missing activity or notification service does not stop the
				// rest of the visibility handling.
				NotificationHelper.clearNotifications(getActivity().getApplicationContext());
				NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(1048577);
			} catch (Exception e) {
				e.printStackTrace();
			}
			RedPacketManager.getInstance().reloadPacketList();
			if ((getActivity()) instanceof AppBoxHomeActivity) {
				CustomTitleView titleView = ((AppBoxHomeActivity) getActivity()).titleView;
				if (titleView != null) {
					titleView.reportTitleDisplay("task_page");
					titleView.updateCoin();
				}
			}

			// The reward video is forced only when the flag equals "a", ignoring case; onResume
			// does the same check on every resume after the first.
			if ("a".equalsIgnoreCase(ExchangeRate.getInstance().getForcePopVideoFlag())) {
				ForceShowRewardVideoAdHelper.getInstance().forceShowRewardVideoAd("other");
			}
		} else {
			// Leaving the page clears the bottom-tab flag, so the next overlay check uses the 600
			// ms delay and shows no pop message.
			isClickBottomBtn = false;
		}
		// Runs in both cases; when logged in refreshUI(false) only notifies the adapter, otherwise
		// it rebuilds the rows.
		refreshUI(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFirstResume) {
			if ("a".equalsIgnoreCase(ExchangeRate.getInstance().getForcePopVideoFlag())) {
				ForceShowRewardVideoAdHelper.getInstance().forceShowRewardVideoAd("other");
			}
			delayedShowWindow();
			refreshUI(false);
			// The list reloads on resume only while this page is the visible one.
			if (getUserVisibleHint()) {
				RedPacketManager.getInstance().reloadPacketList();
			}
		}
		isFirstResume = false;
		isClickBottomBtn = false;
	}

	@Override
	protected String getPageId() {
		// Same p_task id that the bottom-reached event sends.
		return "p_task";
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the banner callback to null means a later banner load no longer calls refreshUI
		// on this fragment.
		unregisterLocalReceiver();
		BannerManager.setCallback(null);
		handler.removeCallbacks(showRedPacketWinbdow);
	}

	private void unregisterLocalReceiver() {
		try {
			if (msgReceiver != null) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(msgReceiver);
			}
			if (bindWeChatBroadcastReceiver != null) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
						bindWeChatBroadcastReceiver);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Kept in one field so delayedShowWindow can cancel a pending check before posting a new one;
	 * at most one is queued.
	 */
	final Runnable showRedPacketWinbdow = new Runnable() {
		@Override
		public void run() {
			ifShowRedPacketWindow();
		}
	};

	/**
	 * 展示红包窗口
	 */
	private void ifShowRedPacketWindow() {
		// Stops when the overlay is already visible, another popup is showing, or the view is
		// gone. Otherwise the finished packet decides: non-null shows the overlay, null hides it
		// and shows the task_list pop message only after a bottom-tab tap.
		if (openRedPacketView != null &&
				openRedPacketView.getVisibility() == View.VISIBLE) {
			//新人通用窗口已经展示直接退出
			return;
		}

		if (PopupHelper.isDialogShowing()) {
			//其他弹窗已经被展示，不做任何动作
			return;
		}

		if (getView() == null) {
			return;
		}

		RedPacket redPacket = canShowOpenRedpacketView();
		if (redPacket != null) {
			showOpenRedPacketView(redPacket);
		} else {
			//无法展示新人窗口
			hideOpenRedPacketView();
			//默认不展示，需要在点击底部状态拦才展示
			if (isClickBottomBtn) {
				PopMessageHelper.showPopMessage(getActivity(), "task_list");
			}
		}
	}

	private void showOpenRedPacketView(final RedPacket redPacket) {
		// The ViewStub is inflated and the click handler attached only on first use; later calls
		// just rebind the packet and show the overlay.
		if (openRedPacketView == null && getView() != null) {
			StatisticsLogger.reportNoviceWindow("show_novice_redpacket", null);
			ViewStub viewStub = (ViewStub) getView().findViewById(R.id.viewstub_open_redpacket);
			viewStub.inflate();
			openRedPacketView = (OpenRedPacketView) getView().findViewById(R.id.openredpacket);
			//点击事件
			openRedPacketView.findViewById(R.id.image1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String redState = "";
					// Guards against repeated taps; this class never clears the flag once it is
					// set.
					if (openRedPacketView.isClickOpenBtn) {
						return;
					}
					openRedPacketView.isClickOpenBtn = true;

					// The finished packet is read again at tap time because it may have changed
					// since the overlay appeared. Null hides the overlay and counts as failure.
					RedPacket finalRedPacket = canShowOpenRedpacketView();
					if (finalRedPacket == null) {
						openRedPacketView.setVisibility(View.GONE);
						redState = "failure";
						ToastUtils.showToast(getActivity(),"拆开红包失败",Toast.LENGTH_SHORT);
					} else {
						redState = "success";
						openRedPacketView.showPressedStar();
						// The open animation starts 100 ms after the pressed-star effect, using
						// the packet converted to the list's item type.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								StatisticsLogger.reportNoviceWindow("open_novice_redpacket", null);
								openRedPacketView.startOpenRedpacketAnim(toRedPacketItem(finalRedPacket));
							}
						}, 100);
					}
					Map<String, String> parameters = new HashMap<>();
					// The click is reported in both outcomes; the type is empty on failure.
					parameters.put("redpacket_type", finalRedPacket != null ? finalRedPacket.getType() : "");
					parameters.put("has_login", UserManager.getInstance().isLogin() + "");
					parameters.put("open_status", redState);
					StatisticsReporter.onLabelEvent("finish_redpacket_popup_click", null, parameters);
				}
			});
		}
		openRedPacketView.updateRedPacket(toRedPacketItem(redPacket));
		openRedPacketView.setVisibility(View.VISIBLE);
	}

	private void hideOpenRedPacketView() {
		if (openRedPacketView != null) {
			openRedPacketView.setVisibility(View.GONE);
		}
	}

	/**
	 * 延时打开新人窗口
	 */
	private void delayedShowWindow() {

		if (openRedPacketView != null &&
				openRedPacketView.getVisibility() == View.VISIBLE) {
			//新人通用窗口已经展示直接退出
			return;
		}

		// Cancelling first means that back-to-back calls, such as a visibility change followed by
		// a resume, run the check once, timed from the last call.
		handler.removeCallbacks(showRedPacketWinbdow);
		if (isClickBottomBtn) {
			handler.postDelayed(showRedPacketWinbdow, 100);//点击底部tab不用太久
		} else {
			handler.postDelayed(showRedPacketWinbdow, 600);
		}
	}

	private RedPacket canShowOpenRedpacketView() {
		// A non-null finished packet from RedPacketManager is what makes the overlay eligible,
		// both at show time and at tap time.
		return RedPacketManager.getInstance().getFinishedPacket();
	}

	/**
	 * The open view works on the task list's item; this carries over what it reads.
	 */
	private static RedPacketItem toRedPacketItem(RedPacket redPacket) {
		RedPacketItem item = new RedPacketItem();
		item.setId(redPacket.getPacketId());
		item.setType(redPacket.getType());
		item.setName(redPacket.getName());
		item.setStatus(redPacket.getStatus());
		item.setExtractCrit(redPacket.getExtract_crit());
		item.rank = redPacket.getRank();
		return item;
	}

	/**
	 * 隐藏通用展示窗口
	 */
	private void needHideRedPackView() {
		// Hides a visible overlay once no finished packet remains, unless the user has already
		// tapped open, so a running open animation is not cut off.
		RedPacket redPacket = canShowOpenRedpacketView();
		//页面已经展示
		if (redPacket == null && openRedPacketView != null &&
				openRedPacketView.getVisibility() == View.VISIBLE) {
			if (!openRedPacketView.isClickOpenBtn) {
				openRedPacketView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each refresh branch needs both the action and its matching reason extra; redPacketShow needs
	 * only the action.
	 */
	class MsgReceiver extends BroadcastReceiver {
		private MsgReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (StringUtils.isEqual("action_refresh_red_packet_list", intent.getAction())
					&& StringUtils.isEqual("reason_refresh_red_packet_list", intent.getStringExtra("reason"))
					) {
				refreshUI(true);
				if (getUserVisibleHint()) {
					// Here the overlay check runs at once rather than through the delayed
					// runnable, and only while the page is visible; needHideRedPackView then runs
					// either way.
					ifShowRedPacketWindow();
				}
				needHideRedPackView();
			}

			if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())
					&& StringUtils.isEqual("reason_refresh_user_info_state", intent.getStringExtra("reason"))
					) {
				refreshUI(true);
			}

			if (StringUtils.isEqual("redPacketShow", intent.getAction())) {
				if (!ifIncomeWindowShow) {
					// An income panel that is already open stops a new request.
					requestIncome();
				}
			}
		}
	}

	/**
	 * Row order when rebuilt: banner (view_type 1), account (view_type 2), then each cached
	 * packet, followed by a clone with view_type 6 if its key is expanded. For example, with
	 * banners loaded, logged in, and packets p1 (expanded) and p2, the rows are banner, account,
	 * p1, p1 clone, p2.
	 */
	private void refreshUI(final boolean retryGetData) {
		if (redPacketsAdapter == null) {
			return;
		}

		{
			String b = "refreshUI retryGetData=" + retryGetData + " " +
					" AccountUtils.instance().isUserLogin()=" + UserManager.getInstance().isLogin();
		}

		// 已登录且不需要重新获取数据时只刷新列表
		if (!retryGetData && UserManager.getInstance().isLogin()) {
			redPacketsAdapter.notifyDataSetChanged();
			return;
		}
		// size counts only cached packets, so the banner and account rows never affect which state
		// view is chosen below.
		ArrayList<RedPacket> cachedList = RedPacketManager.getInstance().getPacketList();
		int size = cachedList == null ? 0 : cachedList.size();
		if (size > 0) {
			// When the cache has entries, a fresh list is built, so the header rows added below go
			// into that copy.
			ArrayList<RedPacket> listSource = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				RedPacket redPacket = cachedList.get(i);
				listSource.add(redPacket);
				// The expansion key is type and name joined with no separator; for example, type
				// "sign" and name "day1" give "signday1".
				String type = redPacket.getType() + redPacket.getName();
				boolean needAdd = redPacketsAdapter.isExpanded(type);

				// 已展开的红包类型在其后追加一条展开项
				if (!TextUtils.isEmpty(type) && needAdd) {
					RedPacket ad = null;
					try {
						// The clone keeps the packet's data but has view_type 6, and the original
						// gets isExpand set. If cloning fails, the packet is added without the
						// extra row.
						ad = (RedPacket) redPacket.clone();
						ad.view_type = 6;
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					if (ad != null) {
						redPacket.isExpand = true;
						listSource.add(ad);
					}
				}
			}
			cachedList = listSource;
		}

		if (UserManager.getInstance().isLogin()) {//如果已经登录添加用户信息项
			RedPacket ap = new RedPacket();
			ap.setType("account_info");
			ap.view_type = 2;
			if (cachedList != null) {
				cachedList.add(0, ap);
			}
		}

		int bannerSize = BannerManager.getApps().size();
		//banner数据，放在用户数据前面
		if (bannerSize > 0) {
			String a = BannerManager.getApps().size() + "";
			RedPacket bp = new RedPacket();
			bp.setType("banner");
			bp.view_type = 1;
			if (cachedList != null) {
				// Inserted at index 0 after the account row, so the banner ends up first.
				cachedList.add(0, bp);
			}
		}

		// No network takes priority over logged-out, which takes priority over empty. This branch
		// returns before setData, so the adapter keeps its previous rows.
		if (size == 0 && !NetworkUtils.isNetworkConnected(AppBoxApplication.getHostContext())) {
			//无网络视图展示
			mSwipeRefreshLayout.setVisibility(View.GONE);
			network.setVisibility(View.VISIBLE);
			setLoginViewState(false);
			empty_tag.setVisibility(View.GONE);
			redPacketsAdapter.notifyDataSetChanged();
			return;
		} else if (size == 0 && !UserManager.getInstance().isLogin()) {
			mSwipeRefreshLayout.setVisibility(View.GONE);
			network.setVisibility(View.GONE);
			setLoginViewState(true);
			empty_tag.setVisibility(View.GONE);
		} else if (size == 0) {
			//			红包任务列表为空的空状态页面
			empty_tag.setVisibility(View.VISIBLE);
			network.setVisibility(View.GONE);
			mSwipeRefreshLayout.setVisibility(View.GONE);
			setLoginViewState(false);
		} else {
			empty_tag.setVisibility(View.GONE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			network.setVisibility(View.GONE);
			setLoginViewState(false);
		}

		// Reached in the logged-out, empty and list states; a null cachedList is passed on as it
		// is.
		redPacketsAdapter.setData(cachedList);
		redPacketsAdapter.notifyDataSetChanged();
	}


	class BindWeChatBroadcastReceiver extends BroadcastReceiver {
		private BindWeChatBroadcastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			//根据广播内容处理
			if (intent.getAction().equals(FragmentRedPackets.BIND_WECHAT) && intent.getStringExtra("wechat_binded").equals("1")) {
				Intent sIntent = new Intent(getActivity(), BindingPhoneActivity.class);
				sIntent.putExtra("key_from", "bind_wechat");
				getActivity().startActivity(sIntent);
			}
		}
	}

	private void setLoginViewState(boolean isVisible) {
		if (isVisible) {
			go_login_view.setVisibility(View.VISIBLE);
			// A new listener is attached each time the prompt is shown; it opens the login screen
			// marked as coming from red_page.
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = AppBoxLoginActivity.newIntent(getActivity());
					AppBoxLoginActivity.setFrom(intent, "red_page", null);
					FragmentRedPackets.this.startActivity(intent);
				}
			});
		} else {
			go_login_view.setVisibility(View.GONE);
		}
	}

	public void scrollTo(final int position) {
		// Does nothing if called before onCreateView has set the list.
		if (red_packet_list != null) {
			red_packet_list.scrollToPosition(position);
		}
	}

	/**
	 * 展示收益弹窗
	 */
	private void showIncomeDetail() {
		//展示红包窗口不展示收益弹窗
		if (openRedPacketView != null &&
				openRedPacketView.getVisibility() == View.VISIBLE) {
			//新人通用窗口已经展示直接退出
			return;
		}
		red_packet_list.scrollToPosition(0);
		income_detail_ll.setVisibility(View.VISIBLE);
		// Scales the panel vertically from zero to full height over 300 ms. fillAfter keeps the
		// last frame, and the panel hides after 5 seconds unless a drag hides it first.
		Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		animation.setDuration(300);
		animation.setRepeatCount(0);//动画的反复次数
		animation.setFillAfter(true);
		income_detail_ll.startAnimation(animation);
		ifIncomeWindowShow = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideIncomeDetail();
			}
		}, 5000);
	}

	private void hideIncomeDetail() {
		if (income_detail_ll.getVisibility() == View.VISIBLE) {
			// Runs only while the panel is visible: it shrinks to zero height in 100 ms, and
			// ifIncomeWindowShow is cleared only when that animation ends.
			Animation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					income_detail_ll.setVisibility(View.GONE);
					ifIncomeWindowShow = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			animation.setDuration(100);
			animation.setRepeatCount(0);//动画的反复次数
			animation.setFillAfter(true);
			income_detail_ll.startAnimation(animation);
		}
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return incomeList.size();
		}

		@Override
		public Object getItem(int position) {
			return incomeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout
					.item_income_list, parent, false);
			TextView textView = (TextView) convertView.findViewById(R.id.item_income_list_tv);
			// Each entry is parsed as HTML, so markup in the server's strings styles the row text.
			textView.setText(Html.fromHtml(incomeList.get(position)));
			return convertView;
		}
	}
}
