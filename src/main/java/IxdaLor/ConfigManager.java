/*
 * Keeps a shared list of small red packs loaded from the server, runs one CountDownTimer that
 * advances every pack's remaining time, and shows the packs in a five-column popup grid.
 * loadRedPacks fetches the list, swaps it in and calls startCountDown, which times the pack with
 * the least positive time left. Each timer tick calls tick() on every pack and then notifies two
 * listener slots. showWindow fills one slot with a listener that redraws the grid on each tick and
 * restarts the countdown when it ends. openRedPack asks the server to open one pack and always
 * reloads the list afterwards. The list, timer, expireTime and remainingTime are static; the
 * popup, adapter, listeners and toast live on the single instance.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.AppShareActivity;
import c.l.a.views.customviews.TinyRedPackItemView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红包数据管理类，单例
 */
public class ConfigManager {

    /**
     * Null until the first showWindow builds it; after that it is kept and reused, and dismissing
     * only hides it.
     */
    PopupWindow popupWindow = null;
    /**
     * Created lazily by getInstance and then returned to every caller.
     */
    private static ConfigManager instance = null;
    /**
     * Static and replaced as a whole on each successful load, so the adapter and timer read the
     * new list after the swap.
     */
    private static LinkedList<RedPack> redPacks = new LinkedList<>();
    /**
     * The one running timer; startCountDown cancels it before replacing it.
     */
    private static CountDownTimer countDownTimer = null;
    /**
     * Static, so whatever setLoadCallback stores is shared by all callers until the next set or
     * clearLoadCallback.
     */
    private static RedPackLoadCallback loadCallback;
    /**
     * Total time of the pack the current countdown is waiting on; Long.MAX_VALUE until a countdown
     * has picked one.
     */
    public static long expireTime = Long.MAX_VALUE;
    /**
     * Written on each tick of the current countdown; stays 0 until the first tick and is not reset
     * when a timer finishes or is cancelled.
     */
    public static long remainingTime = 0;

    private ConfigManager() {
    }

    /**
     * First call creates the instance; every later call returns that same object.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Counts every pack in the current list, including the share pack and packs still waiting.
     */
    public int getRedPackCount() {
        return redPacks.size();
    }

    /**
     * Stores into timerListener; showWindow overwrites this slot on every call.
     */
    public void setRefreshListener(RedPackRefreshListener mListener) {
        this.timerListener = mListener;
    }

    /**
     * loadRedPacks notifies this slot only on success; failures reach just the callback passed to
     * that call.
     */
    public void setLoadCallback(RedPackLoadCallback callback) {
        this.loadCallback = callback;
    }

    /**
     * Stores into refreshListener, the slot cleared by clearTimerListener.
     */
    public void setTimerListener(RedPackRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Shared by the show and hide animations on contentView; each one sets it on start and clears
     * it on end.
     */
    boolean animating = false;
    /**
     * Inflated once with the popup; the touch interceptor measures its bounds to detect taps
     * outside it.
     */
    private View contentView = null;
    /**
     * Holds the last failure toast so the next failure can cancel it first.
     */
    private Toast toast = null;
    /**
     * The popup and its adapter are built once and reused; the screen position is taken from the
     * anchor only on that first build, so later calls reuse those coordinates.
     */
    public void showWindow(final Context context, View anchorView) {
        // Returning here while showing means a second call neither repositions the window nor
        // replaces the tick listener.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        if (popupWindow == null) {
            // Inflated with no parent because the popup window becomes its container.
            contentView = LayoutInflater.from(context).inflate(R.layout.view_tiny_red_pack_content, null);
            // Dismisses the window, sends a broadcast with the home page selection action and a
            // reason extra, then reports a click event.
            contentView.findViewById(R.id.other_red_pack).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissWindow();
                            Intent intent = new Intent();
                            intent.setAction("action_home_select_page");
                            intent.putExtra("reason", "reason_select_tab_redpack");
                            context.sendBroadcast(intent);
                            StatsReporter.reportEventAll("tiny_more_redpacket_click", "c.l.a", null, null);
                        }
                    }
            );
            RecyclerView gridView = (RecyclerView) contentView.findViewById(R.id.tiny_pack_gird_item);
            // Five columns laid out top to bottom.
            GridLayoutManager mgr = new GridLayoutManager(context, 5);
            mgr.setOrientation(GridLayoutManager.VERTICAL);
            gridView.setLayoutManager(mgr);

            // The adapter reads the static redPacks on every bind, so notifyDataSetChanged is
            // enough after a reload swaps the list.
            adapter = new RedPackAdapter(context);
            gridView.setAdapter(adapter);
            // Screen position of the anchor's top-left corner; together with its height it places
            // the window below the anchor.
            int[] location2 = new int[2];
            anchorView.getLocationOnScreen(location2);
            windowX = location2[0];
            windowY = location2[1];
            anchorHeight = anchorView.getHeight();
            // Focusable, so the window receives touches and key events while shown.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            /**
             *  响应点击外部事件
             */
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Coordinates are relative to the content view, so a touch outside it gives a
                    // negative value or one at or beyond the width or height.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int width = contentView.getWidth();
                    int height = contentView.getHeight();
                    // Example: with content 1080 wide, a DOWN at x = 1080 or y = -4 counts as
                    // outside; returning true consumes it, so the window is dismissed only when
                    // the hide animation ends.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= width || y < 0 || y >= height)) {
                        // The animating flag keeps repeated taps from restarting the hide
                        // animation.
                        if (!animating) {
                            Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.tiny_red_pack_window_hide);
                            anim.setInterpolator(new AccelerateDecelerateInterpolator());
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Cleared before dismissing so the next showWindow can run its
                                    // show animation.
                                    animating = false;
                                    contentView.clearAnimation();
                                    if (popupWindow != null) {
                                        popupWindow.dismiss();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            animating = true;
                            contentView.startAnimation(anim);
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (!animating) {
                            Animation animHide = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.tiny_red_pack_window_hide);
                            animHide.setInterpolator(new AccelerateDecelerateInterpolator());
                            animHide.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation arg0) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation arg0) {
                                }

                                @Override
                                public void onAnimationEnd(Animation arg0) {
                                    animating = false;
                                    contentView.clearAnimation();
                                    if (popupWindow != null) {
                                        popupWindow.dismiss();
                                    }
                                }
                            });
                            animating = true;
                            contentView.startAnimation(animHide);
                        }
                        return true;
                    } else {
                        // Touches inside the content, such as taps on grid items, go through
                        // normal dispatch.
                        return false;
                    }

                }
            });
            // A background drawable is set so that outside touches are delivered to the popup on
            // older Android versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Window-level enter and exit animation, applied in addition to the view animations
            // run on contentView.
            popupWindow.setAnimationStyle(R.style.tiny_red_pack_window_anim_style);
        }

        /**
         * 在控件下面显示
         */
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, windowX, windowY + anchorHeight - context.getResources().getDimensionPixelSize(R.dimen.feed_item_line_height));
        popupWindow.update();

        //ANIM
        final View currentView = contentView;
        // The show animation shares the flag with the hide animation, so it is skipped while a
        // hide is still running.
        if (!animating) {
            // Show animation on the content view, running alongside the window animation style.
            Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.tiny_red_pack_window_show);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clears the finished animation and the flag so a later tap outside can start
                    // the hide.
                    currentView.clearAnimation();
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animating = true;
            currentView.startAnimation(anim);
        }
        //ANIM
        setRefreshListener(new RedPackRefreshListener() {
            @Override
            public void onTimerTick(long millisUntilFinished) {
                // Redraws all items every second so each one shows its updated remaining time.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTimerFinish() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Restarts timing for the next pack with time left; if none is left,
                // startCountDown starts no timer. This listener stays registered after the window
                // is dismissed, since dismissWindow does not clear it.
                startCountDown();
            }
        });
    }

    /**
     * Hides at once without the hide animation; the popup and its settings stay for the next
     * showWindow.
     */
    public void dismissWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * On code 1 the list is replaced, the countdown restarted, and both the given callback and the
     * registered loadCallback hear success.
     */
    public void loadRedPacks(final RedPackLoadCallback callback) {
        // Asks for the current user's pack list; the outcome arrives in OnSucceed or OnFailed
        // below.
        ApiClient.getInstance().api.getSmallRedEnvelopeList(UserManager.getInstance().getYid()).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // getInt throws when the code is missing, which the catch below turns into
                    // onLoadFailed.
                    int code = json.getInt("code");

                    if (code == 1) {
                        JSONObject data = json.getJSONObject("data");
                        // This local name hides the static field, which is why the swap below
                        // names ConfigManager.redPacks explicitly.
                        JSONArray redPacks = data.getJSONArray("red_envelope_list");

                        LinkedList<RedPack> temp = new LinkedList<>();
                        // Packs that parse to null are dropped.
                        for (int i=0; i<redPacks.length(); i++) {
                            RedPack pack = RedPack.parse(redPacks.getJSONObject(i));
                            if (pack != null) {
                                temp.add(pack);
                            }
                        }
                        // The list must be swapped before startCountDown, which reads redPacks.
                        ConfigManager.redPacks = temp;
                        startCountDown();

                        if (callback != null) {
                            callback.onLoadSucceed();
                        }
                        if (loadCallback != null) {
                            loadCallback.onLoadSucceed();
                        }
                    } else if (callback != null) {
                        callback.onLoadFailed();
                    }
                } catch (Exception e) {
                    // A malformed body also leaves the previous list in place.
                    if (callback != null) {
                        callback.onLoadFailed();
                    }
                }
            }

            @Override
            public void OnFailed(int code, String message) {
                // Network or server failure: same result as a bad code, and the registered
                // loadCallback hears nothing.
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        });
    }

    /**
     * A pack whose time has run out counts as ready; the "share" pack never counts.
     */
    public boolean hasUnopenedPack() {
        // Scans in list order and stops at the first ready pack.
        boolean hasUnopened = false;
        for (int i=0; i<redPacks.size(); i++) {
            RedPack pack = redPacks.get(i);
            if (!TextUtils.equals(pack.getId(), "share") && pack.getNeedTime() <= 0) {
                hasUnopened = true;
                break;
            }
        }
        return hasUnopened;
    }

    /**
     * The first pack that hasUnopenedPack counts as ready, or null.
     */
    public RedPack getUnopenedPack() {
        // Same test as hasUnopenedPack, so the two agree on which pack is ready.
        for (int i=0; i<redPacks.size(); i++) {
            RedPack pack = redPacks.get(i);
            if (!TextUtils.equals(pack.getId(), "share") && pack.getNeedTime() <= 0) {
                return pack;
            }
        }
        return null;
    }

    /**
     * Whatever the outcome, the list is reloaded with a null callback, so only the registered
     * loadCallback hears that reload.
     */
    public void openRedPack(String id, final RedPackOpenCallback callback) {
        // Asks the server to open the pack with this id for the current user.
        ApiClient.getInstance().api.extractSmallRedEnvelope(UserManager.getInstance().getYid(), id).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");

                    if (code == 1) {
                        JSONObject data = json.getJSONObject("data");
                        // The server's flash_coin amount is what the callback receives, not the
                        // pack's own value.
                        int amount = data.getInt("flash_coin");
                        //刷新数据
                        UserManager.getInstance().refreshUserInfo(false);
                        if (callback != null) {
                            callback.onOpenSucceed(amount);
                        }
                    } else {
                        if (callback != null) {
                            // getString throws if the message is missing, which lands in the catch
                            // and gives the fixed message.
                            callback.onOpenFailed(json.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        // A parse error falls back to a fixed message, since the server text may
                        // not be readable.
                        callback.onOpenFailed("拆开失败请稍后再试");
                    }
                } finally {
                    // Runs after success, a failure code or a parse error alike, so the list
                    // always reflects the open attempt.
                    loadRedPacks(null);
                }
            }

            @Override
            public void OnFailed(int code, String message) {
                if (callback != null) {
                    callback.onOpenFailed(message);
                }
                // Network failure reloads too, matching the finally above.
                loadRedPacks(null);
            }
        });
    }

    /**
     * Empties the static slot that successful loads notify.
     */
    public void clearLoadCallback() {
        loadCallback = null;
    }

    /**
     * Clears only the slot that setTimerListener fills; the listener set by showWindow stays.
     */
    public void clearTimerListener() {
        refreshListener = null;
    }

    /**
     * Waits for the pack with the smallest positive need time, in seconds; example: need times 0,
     * 90 and 30 give a 30,000 ms timer, and expireTime becomes that pack's total time.
     */
    public void startCountDown() {
        // Long.MAX_VALUE marks that no pack with time left has been found yet.
        long mils = Long.MAX_VALUE;
        for (int i=0; i<redPacks.size(); i++) {
            long time = redPacks.get(i).getNeedTime();
            // Strict less-than keeps the first pack among equal times; packs at 0 or below are
            // skipped. expireTime changes only when some pack matches.
            if (time < mils && time > 0) {
                mils = time;
                expireTime = redPacks.get(i).getTotalTime();
            }
        }
        // Cancelled first so only one timer ever runs; when no pack is waiting, this leaves no
        // timer at all.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // With no waiting pack, mils keeps the marker, no timer starts, and expireTime keeps its
        // previous value.
        if (mils <=0 || mils == Long.MAX_VALUE) {
            return;
        }
        // Ticks each second; every pack's tick() runs once per tick and once more on finish.
        countDownTimer = new CountDownTimer(mils * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Every pack advances on each tick, not only the one being timed, so all waiting
                // packs count down together.
                for (int i=0; i<redPacks.size(); i++) {
                    synchronized (redPacks) {
                        redPacks.get(i).tick();
                    }
                }
                // Milliseconds left on the current countdown.
                remainingTime = millisUntilFinished;

                // The showWindow listener is told first, then the one set through
                // setTimerListener.
                if (timerListener != null) {
                    timerListener.onTimerTick(millisUntilFinished);
                }
                if (refreshListener != null) {
                    refreshListener.onTimerTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                for (int i=0; i<redPacks.size(); i++) {
                    synchronized (redPacks) {
                        redPacks.get(i).tick();
                    }
                }
                // The showWindow listener reacts here by restarting the countdown, which re-scans
                // all packs.
                if (timerListener != null) {
                    timerListener.onTimerFinish();
                }
                if (refreshListener != null) {
                    refreshListener.onTimerFinish();
                }
            }
        };
        // The timer runs until it finishes or the next startCountDown cancels it.
        countDownTimer.start();
    }

    //窗口显示坐标
    private int anchorHeight;
    /**
     * Window coordinates captured on the first showWindow and reused for every later show.
     */
    private int windowX;
    private int windowY;
    /**
     * Null until the first showWindow; the tick listener checks for that.
     */
    private RedPackAdapter adapter;
    /**
     * Filled by setRefreshListener, which showWindow calls on every show.
     */
    private RedPackRefreshListener timerListener;
    /**
     * Filled by setTimerListener and emptied by clearTimerListener.
     */
    private RedPackRefreshListener refreshListener;
    /**
     * onTimerTick receives the milliseconds left on the current countdown; onTimerFinish fires
     * when that countdown ends.
     */
    public interface RedPackRefreshListener {
        void onTimerTick(long millisUntilFinished);
        void onTimerFinish();
    }

    /**
     * onLoadSucceed fires after the list is swapped and the countdown restarted.
     */
    public interface RedPackLoadCallback {
        void onLoadSucceed();
        void onLoadFailed();
    }

    /**
     * Success passes the server's coin amount; failure passes the server message or a fixed
     * fallback text.
     */
    public interface RedPackOpenCallback {
        void onOpenSucceed(int numberOfFlashCoin);
        void onOpenFailed(String failedReason);
    }

    /**
     * Inner class, so it reads the outer static list and uses the outer toast and dismissWindow.
     */
    class RedPackAdapter extends RecyclerView.Adapter {

        Context context = null;
        public RedPackAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RedPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored; every item uses the same layout.
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RedPackViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
            // Always the size of the current static list, so a swapped list changes the count on
            // the next refresh.
            return redPacks.size();
        }

        public RedPackViewHolder createHolder(ViewGroup parent, int position) {
            // Inflated against the parent without attaching; bindHolder replaces the layout params
            // afterwards.
            View contentView = LayoutInflater.from(context).inflate(R.layout.tiny_red_pack_item_content, parent, false);
            return new RedPackViewHolder(contentView);
        }

        public void bindHolder(RedPackViewHolder holder, int position) {
            // Not recyclable, so each position is bound on a fresh view.
            holder.setIsRecyclable(false);
            // Indexes the list in place when binding; the click listener keeps this pack object,
            // not the position.
            final RedPack redPack = redPacks.get(position);
            // The item view gets both times and decides how to draw progress from them.
            holder.redPackView.setNeedChargeTime(redPacks.get(position).getNeedTime(), redPacks.get(position).getTotalTime());
            // The share image wins regardless of time, then a waiting pack, then a full one.
            if (TextUtils.equals("share", redPack.getId())) {
                holder.redPackView.setRedPackImg(R.drawable.tiny_red_pack_share);
            } else if (redPack.getNeedTime() > 0) {
                holder.redPackView.setRedPackImg(R.drawable.tiny_red_pack_un_open);
            } else {
                holder.redPackView.setRedPackImg(R.drawable.tiny_red_pack_fulled);
            }

            // Row height is the item height plus a margin on each side; example: 60 + 2 * 8 = 76
            // px.
            int padding = context.getResources().getDimensionPixelSize(R.dimen.tiny_red_pack_window_item_height) + context.getResources().getDimensionPixelSize(R.dimen.tiny_red_pack_window_margin) * 2;
            // Full row width with the computed height, replacing the inflated layout params.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    padding);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String id = redPack.getId();
                            // The share pack opens sharing when logged in, login otherwise, and
                            // closes the window either way.
                            if (TextUtils.equals(id, "share")) {
                                // Logged-in users go to sharing; others go to login first.
                                if (UserManager.getInstance().isLoggedIn()) {
                                    context.startActivity(new Intent(context, AppShareActivity.class));
                                } else {
                                    context.startActivity(new Intent(context, AppBoxLoginActivity.class));
                                }
                                StatsReporter.reportEventAll("tiny_share_redpacket_click", "c.l.a", null, null);
                                dismissWindow();
                            } else {
                                StatsReporter.reportEventAll("tiny_window_redpacket_click", "c.l.a", null, null);
                                if (UserManager.getInstance().isLoggedIn()) {
                                    // getInstance returns this same manager, so the open call
                                    // shares its list and timer.
                                    ConfigManager.getInstance().openRedPack(id, new RedPackOpenCallback() {
                                        @Override
                                        public void onOpenSucceed(int numberOfFlashCoin) {
                                            // Shows the dialog with the amount the server
                                            // reported.
                                            PopupHelper.showTinyRedPacketDialog(context, numberOfFlashCoin);
                                        }

                                        @Override
                                        public void onOpenFailed(String failedReason) {
                                            // The previous toast is cancelled so failure messages
                                            // do not queue up.
                                            if (toast != null) {
                                                toast.cancel();
                                                toast = null;
                                            }
                                            // Shows the reason for a short time; it is kept so the
                                            // next failure can cancel it.
                                            toast = Toast.makeText(context, failedReason, Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    });
                                } else {
                                    // Without login, no server call is made; the dialog shows the
                                    // pack's own amount.
                                    PopupHelper.showTinyRedPacketDialog(context, redPack.getFlashCoin());
                                }
                            }
                        }
                    }
            );
        }
    }

    class RedPackViewHolder extends RecyclerView.ViewHolder {
        TinyRedPackItemView redPackView;
        /**
         * Each holder wraps one inflated item and keeps a reference to its pack view.
         */
        public RedPackViewHolder(View itemView) {
            super(itemView);
            // The cast expects the item layout to contain a TinyRedPackItemView with this id.
            redPackView = (TinyRedPackItemView) itemView.findViewById(R.id.tiny_red_pack_item);
        }
    }
}
