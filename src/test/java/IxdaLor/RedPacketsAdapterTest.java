package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;
import c.l.a.model.RedPacket;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.FragmentRedPackets;
import c.l.a.views.SpecialRedPacketOpenGuideActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The red-packets tab's rows talk to the backend stand-in: a finished packet opens once, shows
 * what the server granted, and is refused the second time; the banner row opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketsAdapterTest {

    private interface Condition {
        boolean met();
    }

    private static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.met());
    }

    @Before
    public void setUp() throws Exception {
        String phone = "13900001234";
        SignedIn.login(phone);
    }

    @Test
    public void openingAFinishedPacketShowsItsResultOnce() throws Exception {
        String yid = UserManager.getInstance().getYid();
        ApiClient.getInstance().api.startRedEnvelope(yid, "novice_1").execute();
        ApiClient.getInstance().api.reportAppCharge(yid, "novice_1", "com.example.game", "60").execute();

        final Boolean[] loaded = {null};
        RedPacketManager.getInstance().loadTasksWithRect(-1, -1, true, new RedPacketManager.BooleanCallback() {
            @Override
            public void call(boolean success) {
                loaded[0] = success;
            }
        });
        await(() -> loaded[0] != null);
        assertTrue(loaded[0]);
        ArrayList<RedPacket> rows = RedPacketManager.getInstance().getPacketList();
        int position = -1;
        for (int i = 0; i < rows.size(); i++) {
            if ("novice_1".equals(rows.get(i).getPacketId())) {
                position = i;
            }
        }
        assertTrue(position >= 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RedPacketsAdapter adapter = new RedPacketsAdapter(activity, null);
        adapter.setData(rows);
        RedPacketsAdapter.PacketHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        assertEquals(activity.getString(R.string.red_packets_state_finished), holder.actionBtn.getText().toString());

        final Dialog before = ShadowDialog.getLatestDialog();
        holder.actionBtn.performClick();
        await(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        TextView money = (TextView) dialog.findViewById(R.id.money);
        assertNotNull(money);
        assertEquals(String.format(activity.getString(R.string.money), "0.5") + "+" + String.format(activity.getString(R.string.flash_coin), "100"),
                money.getText().toString());
        dialog.dismiss();

        ShadowToast.reset();
        holder.actionBtn.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("红包已领取", ShadowToast.getTextOfLatestToast());
    }

    private static RedPacketsAdapter.PacketHolder row(RecyclerView list, RedPacket packet) {
        RedPacketsAdapter adapter = (RedPacketsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RedPacketsAdapter.PacketHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            if (holder.itemView.getTag() == null && packet.view_type == adapter.getItemViewType(i)
                    || packet.getName() != null && packet.getName().equals(holder.nameView.getText().toString())) {
                return holder;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.red_packet_name);
            if (name.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String task(RedPacketsAdapter.PacketHolder holder, int index) {
        View task = holder.taskList.getChildAt(index);
        return ((TextView) task.findViewById(R.id.task_title)).getText() + "|" + ((TextView) task.findViewById(R.id.task_desc)).getText();
    }

    @Test
    public void theTabListsCheckInDailyAndNoviceTasksAndClaimsAnAppTask() throws Exception {
        SignedIn.login("13900002930");
        ApiClient.getInstance().api.getMarketScore(UserManager.getInstance().getYid(), "set").execute();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentRedPackets()).commitNow();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.red_packet_list);
        RedPacket type = new RedPacket();
        type.view_type = 11;
        await(() -> row(list, type) != null);

        assertEquals("新手福利", row(list, type).nameView.getText().toString());
        assertEquals("新手红包|" + java.time.LocalDate.now().plusDays(7) + "前有效", task(row(list, type), 0));
        type.view_type = 8;
        assertEquals(7, row(list, type).taskList.getChildCount());
        assertEquals("今天|+10", task(row(list, type), 0));
        assertEquals("第2天|+20", task(row(list, type), 1));
        type.view_type = 9;
        assertEquals("今日已得0闪电币", row(list, type).descView.getText().toString());
        assertEquals("每日阅读|今日已完成0/20 +200闪电币", task(row(list, type), 0));
        type.view_type = 10;
        assertEquals("绑定微信|+0.1元", task(row(list, type), 0));
        // the rated task is claimed and keeps no button, the open one beside it keeps its own
        RedPacketManager.getInstance().reloadPacketList();
        await(() -> "去应用市场评分|+200闪电币 已领取".equals(task(row(list, type), 3)));
        assertEquals(View.GONE, row(list, type).taskList.getChildAt(3).findViewById(R.id.task_btn).getVisibility());
        assertEquals(View.VISIBLE, row(list, type).taskList.getChildAt(4).findViewById(R.id.task_btn).getVisibility());

        // the app task starts, is played for its time and is claimed
        type.view_type = -1;
        type.setName("试玩消消乐");
        ShadowToast.reset();
        row(list, type).actionBtn.performClick();
        // the server's answer shows as a toast of its own view, three seconds later
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(25);
        }
        assertEquals("任务已开始，试玩120秒即可领取奖励", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text1)).getText().toString());
        ApiClient.getInstance().api.addActiveTaskTime(UserManager.getInstance().getYid(), "com.sample.match", "120").execute();
        RedPacketManager.getInstance().reloadPacketList();
        await(() -> activity.getString(R.string.red_packets_state_finished).equals(row(list, type).actionBtn.getText().toString()));
        row(list, type).actionBtn.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text3) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("0.2元+100闪电币", ((TextView) dialog.findViewById(R.id.text2)).getText().toString());
        assertEquals("打开消消乐玩满2分钟", ((TextView) dialog.findViewById(R.id.text3)).getText().toString());
    }

    /** Job 28: the hot-seat row opens its guide; once the guide finished the packet, it is paid and shows 已领取, disabled. */
    @Test
    public void theHotSeatRowOpensItsGuideUntilThePacketIsFinished() throws Exception {
        SignedIn.login("13900002801");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentRedPackets()).commitNow();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.red_packet_list);
        RedPacket type = new RedPacket();
        type.view_type = -1;
        type.setName("快捷栏红包");
        await(() -> row(list, type) != null);
        assertEquals("查看详情", row(list, type).actionBtn.getText().toString());
        row(list, type).actionBtn.performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecialRedPacketOpenGuideActivity.class.getName(), guide.getComponent().getClassName());
        Robolectric.buildActivity(SpecialRedPacketOpenGuideActivity.class, guide).setup();
        await(() -> {
            RedPacketManager.getInstance().reloadPacketList();
            return "已领取".equals(row(list, type).actionBtn.getText().toString());
        });
        assertFalse(row(list, type).actionBtn.isEnabled());
        // its 0.5元 was paid with the task (beside the new user's 0.3元), as its detail row says
        for (RedPacket packet : RedPacketManager.getInstance().getPacketList()) {
            if ("hot_seat_icon_task".equals(packet.getType())) {
                assertEquals("已领取0.5元+0金币", packet.getDescription_extra());
            }
        }
        UserManager.getInstance().refreshUserInfo(false);
        await(() -> UserManager.getInstance().getCashBalance() == 0.8);
    }

    /** Job 29: a daily task's button goes back to the home's tab that the task names. */
    @Test
    public void aDailyTaskButtonGoesBackToTheTabItNames() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentRedPackets()).commitNow();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.red_packet_list);
        RedPacket type = new RedPacket();
        type.view_type = 9;
        await(() -> row(list, type) != null);
        TextView button = row(list, type).taskList.getChildAt(0).findViewById(R.id.task_btn);
        assertEquals("去阅读", button.getText().toString());
        button.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppBoxHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("daily_task", home.getStringExtra("from"));
        assertEquals("key_feed_flow", home.getStringExtra("dest_key"));
    }

    @Test
    public void aTappedRowOpensItsDetailWithWhatThePacketPays() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentRedPackets()).commitNow();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.red_packet_list);
        await(() -> row(list, "每日红包") != null);
        row(list, "每日红包").performClick();
        // the detail row follows the tapped one
        await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            int next = list.indexOfChild(row(list, "每日红包")) + 1;
            return next < list.getChildCount() && "还需180秒，可得0.3元+200金币".equals(
                    ((TextView) list.getChildAt(next).findViewById(R.id.red_packet_desc)).getText().toString());
        });
    }

    @Test
    public void theBannerRowShowsItsPicturesAndATapOpensItsPage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentRedPackets()).commitNow();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.red_packet_list);
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.banner).getVisibility() == View.VISIBLE
                && ((ViewPager) ((ViewGroup) list.getChildAt(0).findViewById(R.id.banner)).getChildAt(0)).getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("", ((TextView) row.findViewById(R.id.red_packet_name)).getText().toString());
        ViewPager pages = (ViewPager) ((ViewGroup) row.findViewById(R.id.banner)).getChildAt(0);
        // the page shows the served picture, cropped to its size, not the 48x24 placeholder
        ImageView picture = (ImageView) ((ViewGroup) pages).getChildAt(0);
        await(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == picture.getWidth());
        ((ViewGroup) pages).getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://static.appbox.example/invite.html", next.getStringExtra("url"));
    }
}
