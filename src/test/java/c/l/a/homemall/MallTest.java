package c.l.a.homemall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import IxdaLor.FeedNavigator;
import IxdaLor.HomeMallAdapter;
import IxdaLor.LiteMallConfigManager;
import IxdaLor.LiteMallFragment;
import IxdaLor.OrderListAdapter;
import IxdaLor.RewardAdView;
import IxdaLor.SignedIn;
import IxdaLor.SubCouponAdapter;
import IxdaLor.TabConfig;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.homemall.entity.HomeLitemallOrderItem;
import c.l.a.homemall.entity.LiteMallRecyclerViewData2;
import c.l.a.homemall.entity.SubCouponBeans;
import c.l.a.homemall.ui.activity.ApppBoxLiteMallActivity;
import c.l.a.homemall.ui.activity.BusnessAreaActivity;
import c.l.a.homemall.ui.activity.LiteMallItemDetailActivity2;
import c.l.a.homemall.ui.activity.LivePrefectureActivity;
import c.l.a.homemall.ui.activity.UpLoadCommentActivity;
import c.l.a.netease.activity.AudienceActivity;
import c.l.a.views.AppBoxHomeActivity;

import com.google.gson.Gson;
import com.netease.neliveplayer.sdk.NELivePlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 61: the mall's lists, an order's comment and a coupon, served by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView view = activity.findViewById(id);
        view.measure(0, 0);
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /** The rows of a screen's mall home, laid out. */
    private static RecyclerView mallRows(FragmentActivity screen) throws Exception {
        LiteMallFragment mall = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiteMallFragment) {
                mall = (LiteMallFragment) f;
            }
        }
        RecyclerView rows = mall.getView().findViewById(R.id.recyvlerview);
        await(() -> rows.getAdapter().getItemCount() == 8);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 8000);
        return rows;
    }

    /**
     * The mall home of a screen: banners, live rooms, the areas' classify grid and broadcast card,
     * and goods; a goods row opens its detail.
     */
    private static void showsTheMallHome(FragmentActivity screen) throws Exception {
        RecyclerView rows = mallRows(screen);
        int[] types = {1001, 1010, 1010, 1004, 1011, 1005, 1005, 1005};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], rows.getAdapter().getItemViewType(i));
        }
        assertEquals("好物直播间", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chatroom_name)).getText().toString());
        RecyclerView.ViewHolder goods = rows.findViewHolderForAdapterPosition(5);
        assertEquals("保温杯 500ml", ((TextView) goods.itemView.findViewById(R.id.title)).getText().toString());
        goods.itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiteMallItemDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("保温杯 500ml", detail.getStringExtra("name"));
    }

    @Test
    public void mallTabAndMallPageShowTheMallHome() throws Exception {
        SignedIn.login("13812346300");
        // a tab config with a mall page; the bar has no mall entry, so a key it lacks selects page 1
        TabConfig.TabItem.parseTabItems(new JSONArray("[{index:0,tabKey:key_feed_flow},{index:1,tabKey:key_litemall},"
                + "{index:2,tabKey:key_red_packet},{index:3,tabKey:key_person_center}]"));
        AppBoxHomeActivity home = Robolectric.buildActivity(AppBoxHomeActivity.class).setup().get();
        // the pages' adapter is attached 500 ms after onCreate
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the home sections' mall links ask the home screen for its mall page
        FeedNavigator.openLitemallHome(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("key_litemall", TabConfig.getIndexSettingsList().get(home.viewPager.getCurrentItem()).tabKey);
        showsTheMallHome(home);

        Thread.sleep(900); // clicks within 800 ms of the last one are dropped
        // where the home has no mall tab, the home navigation opens the mall page
        showsTheMallHome(Robolectric.buildActivity(ApppBoxLiteMallActivity.class).setup().get());
    }

    @Test
    public void areaAndLiveListsOpenTheGoodsAndTheRoom() throws Exception {
        SignedIn.login("13812346301");
        Application app = RuntimeEnvironment.getApplication();
        // the mall home's broadcast card opens its business area, a live card's link the live list
        ApppBoxLiteMallActivity home = Robolectric.buildActivity(ApppBoxLiteMallActivity.class).setup().get();
        RecyclerView rows = mallRows(home);
        Thread.sleep(900); // clicks within 800 ms of the last one, in the test before, are dropped
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent area = shadowOf(home).getNextStartedActivity();
        assertEquals("家居日用", area.getStringExtra("title"));
        Thread.sleep(900); // clicks within 800 ms of the last one are dropped
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.live_move_container).performClick();
        Intent liveList = shadowOf(home).getNextStartedActivity();
        Activity areaScreen = Robolectric.buildActivity(BusnessAreaActivity.class, area).setup().get();
        RecyclerView goods = areaScreen.findViewById(R.id.recyclerView);
        await(() -> goods.getAdapter().getItemCount() == 2);
        Thread.sleep(900); // clicks within 800 ms of the last one are dropped
        list(areaScreen, R.id.recyclerView).getChildAt(0).performClick();
        Intent detail = shadowOf(areaScreen).getNextStartedActivity();
        assertEquals(LiteMallItemDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("保温杯 500ml", detail.getStringExtra("name"));

        Activity live = Robolectric.buildActivity(LivePrefectureActivity.class, liveList).setup().get();
        RecyclerView rooms = live.findViewById(R.id.recyclerView);
        await(() -> rooms.getAdapter().getItemCount() == 2);
        Thread.sleep(900); // clicks within 800 ms of the last one are dropped
        NELivePlayer.init(app, null); // the home screen loads the player library
        list(live, R.id.recyclerView).getChildAt(1).performClick();
        Intent room = shadowOf(live).getNextStartedActivity();
        assertEquals(AudienceActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("rtmp://live.appbox.example/room/9302", room.getStringExtra("pullUrl"));
    }

    @Test
    public void orderCommentIsPostedAndListedUnderTheGoods() throws Exception {
        SignedIn.login("13812346302");
        // the splash fetches the mall config, which turns the comment rewards on
        LiteMallConfigManager.getInstance().fetchConfig();
        await(() -> LiteMallConfigManager.getInstance().getCommentOn() == 1);
        assertEquals("评价订单可得返现", LiteMallConfigManager.getInstance().getCommentTips());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OrderListAdapter orders = new OrderListAdapter(host);
        orders.setOrderItems(new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "{\"order_id\":\"LM1001\",\"goods_name\":\"保温杯 500ml\",\"price\":39.9,\"count\":1,"
                        + "\"order_amount\":39.9,\"rebate_count\":2.0,\"can_comment\":1,\"has_comment\":0}",
                HomeLitemallOrderItem.class))));
        RecyclerView view = new RecyclerView(host);
        view.setLayoutManager(new LinearLayoutManager(host));
        view.setAdapter(orders);
        view.measure(0, 0);
        view.layout(0, 0, 1080, 2000);
        TextView gotoComment = view.getChildAt(0).findViewById(R.id.goto_comment);
        assertEquals("去评价", gotoComment.getText().toString());
        gotoComment.performClick();
        Intent write = shadowOf(host).getNextStartedActivity();
        assertEquals("LM1001", write.getStringExtra("order_id"));

        UpLoadCommentActivity upload = Robolectric.buildActivity(UpLoadCommentActivity.class, write).setup().get();
        ((EditText) upload.findViewById(R.id.content)).setText("很保温，好用");
        upload.findViewById(R.id.submit).performClick();
        await(upload::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // an order takes one comment
        upload = Robolectric.buildActivity(UpLoadCommentActivity.class, write).setup().get();
        ((EditText) upload.findViewById(R.id.content)).setText("再评一次");
        upload.findViewById(R.id.submit).performClick();
        await(() -> "该订单不能评价".equals(ShadowToast.getTextOfLatestToast()));

        // the goods' comment list now holds it
        LiteMallItemDetailActivity2 detail = Robolectric.buildActivity(LiteMallItemDetailActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), LiteMallItemDetailActivity2.class).putExtra("name", "保温杯 500ml")).setup().get();
        await(() -> {
            RecyclerView comments = detail.findViewById(R.id.comment_container).findViewById(R.id.recyvlerview);
            return comments != null && comments.getAdapter() != null && comments.getAdapter().getItemCount() > 0;
        });
    }

    /** With comment rewards on, a goods row without a rebate shows no reward. */
    @Test
    public void goodsRowWithoutRebateHidesTheCommentReward() throws Exception {
        SignedIn.login("13812346304");
        LiteMallConfigManager.getInstance().fetchConfig();
        await(() -> LiteMallConfigManager.getInstance().getCommentOn() == 1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeMallAdapter adapter = new HomeMallAdapter(host);
        adapter.setItems(new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "{view_type:1005,hot_goods:{id:502,name:'纯棉毛巾 三条装',rebate_count:0}}", LiteMallRecyclerViewData2.class))));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 1005);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.comment_reward_tv).getVisibility());
    }

    @Test
    public void couponIsClaimedOnce() throws Exception {
        SignedIn.login("13812346303");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SubCouponBeans coupon = new Gson().fromJson("{\"_id\":701,\"goods_id\":\"501\",\"amount\":5.0,\"desc\":\"满30元可用\","
                + "\"start_time\":\"2026-12-01\",\"end_time\":\"2026-12-31\",\"has_obtained\":0}", SubCouponBeans.class);
        SubCouponBeans claimed = new Gson().fromJson("{\"_id\":702,\"goods_id\":\"501\",\"amount\":3.0,\"has_obtained\":1}", SubCouponBeans.class);
        SubCouponAdapter adapter = new SubCouponAdapter(host, new ArrayList<>(Arrays.asList(claimed, coupon)));
        final Boolean[] all = {null};
        adapter.setOnAllObtainedListener(isAll -> all[0] = isAll);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new android.widget.FrameLayout(host), 0);
        // the claimed coupon's row is bound again as the list scrolls; it still counts once
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        TextView claim = holder.itemView.findViewById(R.id.with_draw_coupon);
        assertEquals("有效期2026.12.01-2026.12.31", ((TextView) holder.itemView.findViewById(R.id.coupon_validity_term)).getText().toString());
        claim.performClick();
        await(() -> all[0] != null);
        assertTrue(all[0]);
        assertEquals("已领取", claim.getText().toString());

        // the stand-in refuses a second claim of the same coupon
        coupon.setHas_obtained(0);
        claim.performClick();
        await(() -> "已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rewardEntryTapShowsItsPopup() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RewardAdView entry = new RewardAdView(host, "浏览商品得奖励", "看视频再领", "每日一次") {};
        entry.setCanClick(true);
        entry.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        entry.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        TextView button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_rewardButton);
        assertEquals("看视频再领", button.getText().toString());
    }
}
