package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;
import c.l.a.presenters.FeedHelper;
import c.l.a.views.AppBoxPluginReadInComeActivity;
import c.l.a.views.AppBoxReadInComeActivity;
import c.l.a.views.FragmentApkGridNewTest;
import c.l.a.views.x5webkit.X5GameIncomeActivity;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Entering a feed starts the reading timer; each full read time the server asks for is reported
 * as a read and paid, and listed on the reading income page and the channel's income page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTimeManagerTest {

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

    private static long coins() throws Exception {
        String body = ApiClient.getInstance().api.getBalance("").execute().body().string();
        return new JSONObject(body).getJSONObject("data").getLong("flash_coin_balance");
    }

    @Test
    public void aFullReadTimeInTheFeedIsReportedAndPaid() throws Exception {
        String phone = "13900003232";
        SignedIn.login(phone);
        // the user info that follows a login sets the reading plan, which the timer counts in
        await(() -> "read_time_float".equals(UserManager.getInstance().readTimePlan));
        // a reading page resets the tick count as it resumes; the limit is the server's to set
        ReadTimeManager.resetReadTickCount();
        ReadTimeManager.setReadTimeLimit(0);
        // the wallet screen, which pauses reading, is not open
        FeedHelper.feedReady = false;
        ReadTimeManager.onActivityResumed();
        ReadTimeManager.onWindowFocus();
        long before = coins();

        ReadTimeManager.reportEntry("feed_news");
        await(() -> ReadTimeManager.readTimeLimit == 30);
        assertEquals(before, coins());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(before, coins());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> ReadTimeManager.readReportCall == null);
        assertEquals(before + 10, coins());
        ReadTimeManager.stopReadTimer(true);

        // job 15: the channel's income page, whose address the reading reply gives, lists the reward
        Application app = RuntimeEnvironment.getApplication();
        Bundle channel = new Bundle();
        channel.putString("channel_type", "feed_news");
        app.getContentResolver().call(Uri.parse(ApkContentProvider.CONTENT_URI), "method_open_read_income_activty", null, channel);
        X5GameIncomeActivity page = Robolectric.buildActivity(X5GameIncomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView()).getLastLoadedUrl();
        assertEquals("http://static.appbox.example/read_income.html?yid=" + UserManager.getInstance().getUserToken(), url);
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string().contains("累计10金币"));

        // the reading income page lists the reward under the day's total
        AppBoxReadInComeActivity income = Robolectric.buildActivity(AppBoxReadInComeActivity.class).setup().get();
        TextView total = (TextView) income.findViewById(R.id.total_income);
        await(() -> "10.0闪电币".equals(total.getText().toString()));
        RecyclerView list = (RecyclerView) income.findViewById(R.id.recyvlerview);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Job 15: a channel's income page lists the channel's paid reads and their total; an empty channel says so. */
    @Test
    public void aChannelsPaidReadsShowOnItsIncomePage() throws Exception {
        SignedIn.login("13900004949");
        for (int i = 0; i < 2; i++) {
            boolean[] paid = new boolean[1];
            RedPacketManager.getInstance().requestPluginReward("" + System.currentTimeMillis(), "", "reading", "-1", "novel", (success, msg) -> paid[0] = success);
            await(() -> paid[0]);
        }
        Intent novel = new Intent(RuntimeEnvironment.getApplication(), AppBoxReadInComeActivity.class).putExtra("channel_type", "novel");
        AppBoxReadInComeActivity income = Robolectric.buildActivity(AppBoxReadInComeActivity.class, novel).setup().get();
        TextView total = (TextView) income.findViewById(R.id.total_income);
        await(() -> "20.0闪电币".equals(total.getText().toString()));
        RecyclerView list = (RecyclerView) income.findViewById(R.id.recyvlerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("+10.0", ((TextView) row(list, 0).findViewById(R.id.amount)).getText().toString());

        Intent other = new Intent(RuntimeEnvironment.getApplication(), AppBoxReadInComeActivity.class).putExtra("channel_type", "wyyl");
        AppBoxReadInComeActivity empty = Robolectric.buildActivity(AppBoxReadInComeActivity.class, other).setup().get();
        TextView none = (TextView) empty.findViewById(R.id.total_income);
        await(() -> "0.0闪电币".equals(none.getText().toString()));
        TextView text = (TextView) empty.findViewById(R.id.no_data_text);
        assertEquals("今天还没有领到收益哦~", text.getText().toString());
        assertTrue(text.isShown());
    }

    /** Job 15: an empty video channel's income page says how to earn on it. */
    @Test
    public void anEmptyVideoChannelSaysToWatchVideos() throws Exception {
        SignedIn.login("13900004950");
        Intent comic = new Intent(RuntimeEnvironment.getApplication(), AppBoxReadInComeActivity.class).putExtra("channel_type", "comic");
        AppBoxReadInComeActivity empty = Robolectric.buildActivity(AppBoxReadInComeActivity.class, comic).setup().get();
        TextView text = (TextView) empty.findViewById(R.id.no_data_text);
        await(text::isShown);
        assertEquals("今天还没有领到看视频收益哦，\n赶紧去看视频吧", text.getText().toString());
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Job 15: a read in a plugin app counts on the page the provider opens, where a tap fetches the app. */
    @Test
    public void aPluginAppsReadShowsOnItsIncomePageWhereATapFetchesTheApp() throws Exception {
        SignedIn.login("13900001515");
        FragmentApkGridNewTest.bindDownloadService();
        ApiClient.getInstance().api.getPluginRewardCall(UserManager.getInstance().getUserToken(), "1", "com.sample.novel", "reading", "30", "t1").execute();
        Application app = RuntimeEnvironment.getApplication();
        app.getContentResolver().call(Uri.parse(ApkContentProvider.CONTENT_URI), "method_open_plugin_income_activty", null, null);
        AppBoxPluginReadInComeActivity income = Robolectric.buildActivity(AppBoxPluginReadInComeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) income.findViewById(R.id.recyvlerview);
        await(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("10闪电币", ((TextView) income.findViewById(R.id.total_income)).getText().toString());
        assertEquals("进度（1/20)", ((TextView) row(list, 0).findViewById(R.id.process_text)).getText().toString());
        View novel = row(list, 5);
        assertEquals("快读小说", ((TextView) novel.findViewById(R.id.title)).getText().toString());
        assertEquals("已领取：1/20", ((TextView) novel.findViewById(R.id.status)).getText().toString());
        novel.findViewById(R.id.click_area).performClick();
        assertTrue(AppInstallTracker.getInstance().isDownloading("http://apk.cdn.example/apk/novel.apk"));
        assertTrue(income.isFinishing());
        FragmentApkGridNewTest.waitFor(() -> !AppInstallTracker.getInstance().isDownloading("http://apk.cdn.example/apk/novel.apk"));
    }
}
