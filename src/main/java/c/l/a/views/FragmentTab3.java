/*
 * Builds a personal-center tab with a header that reflects the login state and a three-column grid
 * of entries, each of which opens another screen. onCreateView wires the header clicks, registers
 * a broadcast receiver on the host activity and fills mData before attaching the adapter, and
 * onDestroyView unregisters that receiver. The header is redrawn from UserManager on every resume
 * and whenever an account-refresh broadcast with the matching reason arrives. Grid clicks are
 * dispatched by each item's key, and several entries send a logged-out user to the login screen
 * instead. The account-detail screen is opened for a result, and a flag in that result can raise a
 * rating dialog.
 */
package c.l.a.views;

import android.support.v4.app.Fragment;
import IxdaLor.UserManager;
import IxdaLor.CacheManager;
import IxdaLor.ViewHelper;
import IxdaLor.StringUtils;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.debugtest.DebugTestActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentTab3 extends Fragment implements View.OnClickListener {


    /**
     * Each key labels one grid entry; the click dispatcher in onBindViewHolder compares item keys
     * against these constants, so initData and the dispatcher must use the same constant for an
     * entry to react to taps.
     */
    private final static String key_power_saving_center = "key_power_saving_center";
    private final static String key_wallet_balance = "key_wallet_balance";
    private final static String key_account_detail = "key_account_detail";
    private final static String key_flow_center = "key_flow_center";
    private final static String key_flow_market = "key_flow_market";
    private final static String key_promote_cooperation = "key_promote_cooperation";
    private final static String key_invitation_code = "key_invitation_code";
    private final static String key_bug_feedback = "key_bug_feedback";
    private final static String key_props = "key_props";
    private final static String key_debug_test = "key_debug_test";

    /**
     * Backs the adapter directly: the adapter position is the index into this list, and the order
     * of adds in initData is the on-screen order. Any change to it must be followed by an adapter
     * notify call.
     */
    private List<ItemData> mData = new ArrayList<>();
    private ImageView user_avatar, star;
    private TextView user_name, user_id;
    private View login_action;
    private View setting_btn;

    private RecyclerView recyclerView;
    private RecyclerViewAdapter recyclerViewAdapter;

    private MsgReceiver msgReceiver;

    /**
     * One-shot guard that lets the avatar entrance animation run once per fragment instance.
     */
    private boolean isFirstVisible = true;

    public boolean isClickBottomBtn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_tab3, container, false);
        user_avatar = (ImageView) view.findViewById(R.id.user_avatar);

        setting_btn = view.findViewById(R.id.setting_btn);
        setting_btn.setOnClickListener(this);
        ViewHelper.setBackgroundSafely(setting_btn, R.drawable.ripple_tra_bg);

        user_name = (TextView) view.findViewById(R.id.user_name);
        user_id = (TextView) view.findViewById(R.id.user_id);
        login_action = view.findViewById(R.id.login_action);
        login_action.setOnClickListener(this);
        star = (ImageView) view.findViewById(R.id.star);

        // The receiver is registered on the host activity and paired with the unregister call in
        // onDestroyView, so each created view registers exactly once.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_account_state");
        intentFilter.addAction("action_refresh_user_info_state");
        getActivity().registerReceiver(msgReceiver, intentFilter);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyvlerview);
        // Three spans with orientation 1 (vertical) fill rows of three, left to right. For
        // example, the five entries from initData lay out as a row of three and then a row of two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setOrientation(1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The list is filled before setAdapter, so the first layout pass already sees every entry.
        initData();
        recyclerViewAdapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(recyclerViewAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guards against a view destroyed before onCreateView ever created the receiver.
        if (msgReceiver != null){
            getActivity().unregisterReceiver(msgReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on each resume picks up login changes made in other screens, such as the login
        // activity.
        refreshAccountState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView, when user_avatar is still null. In that case
        // the flag stays true, so the animation waits for a later visible call that comes after
        // the views exist.
        if (isVisibleToUser && isFirstVisible && user_avatar != null){
            avatarAnim();
            isFirstVisible = false;
        }
    }

    private void avatarAnim(){
        Animation avatarAnim = AnimationUtils.loadAnimation(getContext(), R.anim.person_center_icon_translate);
        avatarAnim.setInterpolator(new AccelerateInterpolator());
        user_avatar.startAnimation(avatarAnim);
    }

    private void starAnim(){
        star.clearAnimation();
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1.0f,0.0f);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                star.setAlpha(alpha);
            }
        });
        alphaAnim.setRepeatMode(ValueAnimator.RESTART);
        alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnim.setDuration(500);
        alphaAnim.start();
    }

    private void gotoLoginActivity() {
        // Tags the login intent with the "personal" origin through the login activity's own helper
        // before starting it.
        Intent intent = new Intent(getActivity(), AppBoxLoginActivity.class);
        AppBoxLoginActivity.setFrom(intent, "personal", null);
        startActivity(intent);
    }

    private void initData() {
        // mData is a field that outlives onDestroyView, so clearing it first keeps a recreated
        // view from showing duplicate entries.
        mData.clear();
        ItemData itemData = new ItemData();
        itemData.name = getString(R.string.wallet_balance);
        itemData.key = key_wallet_balance;
        itemData.iconRes = R.drawable.user_balance;
        mData.add(itemData);

        ItemData itemData2 = new ItemData();
        itemData2.name = getString(R.string.account_detail);
        itemData2.key = key_account_detail;
        itemData2.iconRes = R.drawable.account_details;
        mData.add(itemData2);

        //隐藏流量中心和流量市场
        ItemData itemData3 = new ItemData();
        itemData3.name = getString(R.string.flow_center);
        itemData3.key = key_flow_center;
        itemData3.iconRes = R.drawable.flow_center;

        ItemData itemData4 = new ItemData();
        itemData4.name = getString(R.string.flow_market);
        itemData4.key = key_flow_market;
        itemData4.iconRes = R.drawable.flow_market;

        ItemData itemData5 = new ItemData();
        itemData5.name = getString(R.string.power_saving_center);
        itemData5.key = key_power_saving_center;
        itemData5.iconRes = R.drawable.power_saving_center;
        // The list ends up in this order: wallet balance, account detail, power saving center,
        // invitation code, bug feedback.
        mData.add(itemData5);

        ItemData itemData7 = new ItemData();
        itemData7.name = getString(R.string.invitation_code);
        itemData7.key = key_invitation_code;
        itemData7.iconRes = R.drawable.invitation_code_bg;
        mData.add(itemData7);

        ItemData itemData11 = new ItemData();
        itemData11.name = getString(R.string.bug_feedback);
        itemData11.key = key_bug_feedback;
        itemData11.iconRes = R.drawable.bug_feedback_img;
        mData.add(itemData11);
    }

    private void refreshAccountState() {
        boolean isLogin = UserManager.getInstance().isLoggedIn();
        String idStatus = UserManager.getInstance().getUserId();
        String nameStatus = UserManager.getInstance().getUserName();

        // Login state is read fresh on every call. A logged-in user sees their name, an "id: "
        // prefix followed by the user id, and the logged-in avatar and star images.
        if (UserManager.getInstance().isLoggedIn()) {
            user_name.setVisibility(View.VISIBLE);
            user_id.setVisibility(View.VISIBLE);
            user_name.setText(UserManager.getInstance().getUserName());
            user_id.setText("id: " + UserManager.getInstance().getUserId());
            user_avatar.setImageResource(R.drawable.is_login);
            star.setImageResource(R.drawable.login_star);
        } else {
            user_avatar.setImageResource(R.drawable.no_login_image);
            user_name.setVisibility(View.VISIBLE);
            // A logged-out user sees a fixed label in the name slot instead of a name.
            user_name.setText("登录/注册");
            user_id.setText("");
            // INVISIBLE rather than GONE keeps the id row's space, so the header layout does not
            // shift between the two states.
            user_id.setVisibility(View.INVISIBLE);
            star.setImageResource(R.drawable.unlogin_star);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one used when the account-detail entry is opened, so only that
        // screen's result can raise the rating dialog. The result code must be 1 and the boolean
        // extra must be true; a null intent is ignored.
        if (100 == requestCode && 1 == resultCode) {
            if (data != null) {
                boolean isShowScoreDialog = data.getBooleanExtra("show_score_dialog", false);
                if (isShowScoreDialog) {
                    showDialog();
                }
            }
        }
    }

    /**
     * Held in a field so that the click listeners passed into the same call can dismiss it; they
     * only run after the assignment has completed.
     */
    Dialog dialogScore;

    private void showDialog() {
        // Both listeners dismiss the dialog. The second one also opens this app's page in the
        // store app and then records the rating through CacheManager.
        dialogScore = DialogUtil.getDialogType2(getActivity(),
                R.drawable.image_score,
                "",
                "\u76d2\u5b50\u5f88\u60f3\u4e00\u76f4\u966a\u4f60\n\u7ed9\u4e2a\u597d\u8bc4\uff0c\u6211\u4eec\u624d\u80fd\u575a\u6301\u66f4\u4e45",
                "\u77e5\u9053\u5566",
                "\u6211\u4e5f\u820d\u4e0d\u5f97\u4f60\uff0c\u7ed9\u4f60\u597d\u8bc4", null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogScore.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogScore.dismiss();
                        /* 跳转到应用自己的评分界面 */
                        try {
                            // ACTION_VIEW on a market URI is handled by whichever store app claims
                            // the scheme. NEW_TASK starts it in its own task, and a missing
                            // handler throws an exception that the catch below absorbs.
                            Uri uri = Uri.parse("market://details?id=c.l.a");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                        }

                        // Runs after the try block whether or not the store page opened.
                        CacheManager.checkMarketScore(null, "set");
                    }
                });
        dialogScore.show();
    }

    /**
     * Removes only the first entry whose key matches and then stops, so the index shift caused by
     * the removal never affects the loop. An unknown key changes nothing and triggers no notify
     * call.
     */
    public void hideItemByKey(String key) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).key.equals(key)) {
                mData.remove(i);
                recyclerViewAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * One grid entry: the dispatch key, the display text and the drawable resource id for its
     * icon.
     */
    static class ItemData {
        public String key;
        public String name;
        public int iconRes;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_btn:
                startActivity(new Intent(getActivity(), AppBoxSettingActivity.class));
                break;
            case R.id.login_action:
                // Tapping the header only does something for a logged-out user, who is sent to the
                // login screen.
                if(!UserManager.getInstance().isLoggedIn()) {
                    gotoLoginActivity();
                }
                break;
        }
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.person_center_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The listener captures this position's item and is set again on every bind, so a
            // recycled holder never keeps a previous item's action.
            final ItemData itemData = mData.get(position);
            holder.name.setText(itemData.name);
            holder.icon.setImageResource(itemData.iconRes);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wallet balance, account detail, flow center and invitation code require a
                    // login and otherwise open the login screen. Power saving, debug test, props
                    // and feedback open their screens directly. A key that matches no branch does
                    // nothing.
                    if (key_wallet_balance.equals(itemData.key)) {
                        if(UserManager.getInstance().isLoggedIn()) {
                            Intent intent = new Intent(getActivity(), AppBoxWalletBalanceActivity.class);
                            startActivity(intent);
                        } else {
                           gotoLoginActivity();
                        }
                    } else if (key_account_detail.equals(itemData.key)) {
                        if(UserManager.getInstance().isLoggedIn()) {
                            Intent intent = new Intent(getActivity(), AppBoxAccountDetailActivity.class);
                            // Opened for result with code 100 so that onActivityResult can react
                            // to its outcome.
                            startActivityForResult(intent, 100);
                        } else {
                            gotoLoginActivity();
                        }
                    } else if (key_flow_center.equals(itemData.key)) {
                        if(UserManager.getInstance().isLoggedIn()) {
                            startActivity(new Intent(getActivity(), AppBoxFlowCenterActivity.class));
                        } else {
                            gotoLoginActivity();
                        }
                    } else if (key_power_saving_center.equals(itemData.key)) {
                        Intent intent = new Intent(getActivity(), PowerSavingCenterActivity.class);
                        startActivity(intent);
                    } else if (key_debug_test.equals(itemData.key)) {
                        startActivity(new Intent(getActivity(), DebugTestActivity.class));
                    } else if (key_props.equals(itemData.key)) {
                        Intent intent = new Intent(getActivity(), AppBoxPropsActivity.class);
                        startActivity(intent);
                    } else if (key_invitation_code.equals(itemData.key)) {
                        if(UserManager.getInstance().isLoggedIn()) {
                            Intent intent = new Intent(getActivity(), AppBoxInvitationCodeActivity.class);
                            startActivity(intent);
                        } else {
                            gotoLoginActivity();
                        }
                    } else if (key_bug_feedback.equals(itemData.key)) {
                        Intent intent = new Intent(getActivity(), AppBoxFeedbackActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Read live from mData, so removals made by hideItemByKey show up after its notify
            // call.
            return mData.size();
        }
    }

    /**
     * Caches the three child lookups for each item view so that binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            rootView = itemView.findViewById(R.id.root);
            // Applies the ripple background to the clickable root that onBindViewHolder attaches
            // the listener to.
            ViewHelper.setBackgroundSafely(rootView, R.drawable.ripple_bg);
        }
    }


    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch the header
     * views directly.
     */
    class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isEqual("action_refresh_account_state", intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                // The action alone is not enough: the header is refreshed only when the "reason"
                // extra carries the matching value.
                if (StringUtils.isEqual("reason_refresh_account_state", reason)) {
                    refreshAccountState();
                }
            } else if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
            }
        }
    }
}
