package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;
import c.l.a.minapp.MinAppActivityStub;
import c.l.a.presenters.FeedHelper;
import c.l.a.service.CloudControlService;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.AppBoxWebViewActivity;
import c.l.a.views.FeedStartPluginActivity;

import com.dralerio.weapp.hull.ProcessActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Job 33: the home screen's feed tab fills from the news server and scrolling to the end loads more. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {

    @BeforeClass
    public static void startBackend() {
        System.setProperty("java.vm.name", "Dalvik");
        Backend.install();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    /** Runs the cloud-control service the home screen started, which fetches the feed config. */
    private static void startCloudControl() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!CloudControlService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(CloudControlService.class, started).create().startCommand(0, 1);
    }

    private static AppBoxHomeActivity home;

    private static NewsFeedFragment openFeed() throws Exception {
        // a run of the app starts on the code's default source, whatever an earlier test's config set
        AppConfig2.feedSourceType = "0";
        home = Robolectric.buildActivity(AppBoxHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NewsFeedFragment feed = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFeedFragment) {
                feed = (NewsFeedFragment) f;
            }
        }
        assertNotNull(feed);
        final NewsFeedFragment page = feed;
        await(() -> page.dataLoader.getDataCount() > 3);
        return page;
    }

    @Test
    public void feedTabListsNewsAndLoadsMoreAtTheEnd() throws Exception {
        final NewsFeedFragment page = openFeed();

        final int first = page.dataLoader.getDataCount();
        RecyclerView list = page.recyclerView;
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollBy(0, 1);
        await(() -> page.dataLoader.getDataCount() > first);
    }

    /** A pull-down's fetch, on its worker thread, leaves the rows on screen to the main thread. */
    @Test
    public void pullDownFetchLeavesTheShownRowsToTheMainThread() throws Exception {
        final NewsFeedFragment page = openFeed();
        page.dataLoader.loadDataPullDown(null);
        await(() -> page.dataLoader.getData().stream().anyMatch(row -> row.viewType == 5));
        List<FeedAdItem> shown = new ArrayList<>(page.dataLoader.getData());
        Thread fetch = new Thread(() -> page.dataLoader.fetchList(2));
        fetch.start();
        fetch.join();
        assertEquals(shown, page.dataLoader.getData());
    }

    /** A reading-reward row (view type 18) gets a row of its own, and tapping it opens the reward dialog. */
    @Test
    public void rewardRowOpensRewardDialog() throws Exception {
        NewsFeedFragment page = openFeed();
        FeedAdItem reward = new FeedAdItem(18);
        reward.report = new FeedAdItem.ViewReport();
        reward.report.reward = 30;
        page.dataLoader.insertRewardItem(reward);
        page.mAdapter.notifyDataSetChanged();
        int index = page.dataLoader.getData().indexOf(reward);
        page.recyclerView.scrollToPosition(index);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        page.recyclerView.findViewHolderForAdapterPosition(index).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
    }

    /** Jobs 18 and 36: under the server's feed mode "1" the feed's title bar is a search box that opens search. */
    @Test
    public void searchBoxOfTheServedFeedModeOpensSearch() throws Exception {
        NewsFeedFragment page = openFeed();
        // the home screen starts the cloud-control service, which fetches the feed config (after
        // the mini-app engine's service, which the application's start starts)
        startCloudControl();
        View search = page.getView().findViewById(R.id.lay_search);
        await(() -> search.getVisibility() == View.VISIBLE && !HotSearchManager.getInstance().isEmpty());
        page.getView().findViewById(R.id.titlebar).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next != null && next.getComponent().getClassName().endsWith("SearchListActivity"));
    }

    /** Job 18: a hot-search list shorter than seven words still gives the feed's search box a hint, each time the tab shows. */
    @Test
    public void shortHotSearchListGivesTheSearchBoxItsWord() throws Exception {
        NewsFeedFragment page = openFeed();
        AppConfig2.feedMode = "1";
        HotSearchManager.HotSearchEntity word = new HotSearchManager.HotSearchEntity();
        word.setKeyword("天气预报");
        HotSearchManager.getInstance().getResults().clear();
        HotSearchManager.getInstance().getResults().add(word);
        // the first hint is picked at random, so the tab is shown a few times
        for (int i = 0; i < 8; i++) {
            page.setUserVisibleHint(false);
            page.setUserVisibleHint(true);
            assertEquals("天气预报", page.searchHint.getHint().toString());
        }
    }

    /**
     * Jobs 42 and 34: under the served feed source "1" the feed's next pages are the app server's
     * own items; a video row opens its detail with the likes the server counts, an article row its
     * detail page.
     */
    @Test
    public void videoRowOfTheServedFeedSourceOpensWithItsLikes() throws Exception {
        NewsFeedFragment page = openFeed();
        startCloudControl();
        await(() -> "1".equals(AppConfig2.feedSourceType) && "1".equals(AppConfig2.feedSwitch));
        // the first pull asks the server for the pool, the next takes from it
        await(() -> {
            page.dataLoader.loadDataPullUp(null);
            return videoRow(page) >= 0;
        });
        int row = videoRow(page);
        page.recyclerView.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        page.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertTrue(detail.getBooleanExtra("key_is_new_res", false));
        Activity screen = Robolectric.buildActivity(Class.forName(detail.getComponent().getClassName()).asSubclass(Activity.class), detail).setup().get();
        View likes = screen.findViewById(R.id.mid_like_view);
        await(() -> likes.getVisibility() == View.VISIBLE);
        assertEquals("点赞 128", ((TextView) ((ViewGroup) likes).getChildAt(0)).getText().toString());

        // job 34: an article row of that source carries no URL and opens the detail page of its
        // id, type and channel (the novel app's row, in the box after another test, opens in the app)
        await(() -> {
            page.dataLoader.loadDataPullUp(null);
            return serverRow(page, item -> "article".equals(item.infoType) && !"com.sample.novel".equals(item.package_name)) >= 0;
        });
        row = serverRow(page, item -> "article".equals(item.infoType) && !"com.sample.novel".equals(item.package_name));
        FeedHelper.FeedItem article = ((FeedAdItem) page.dataLoader.getItem(row)).feedItem;
        page.recyclerView.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(900);
        page.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        detail = shadowOf(home).getNextStartedActivity();
        assertEquals(AppBoxWebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url"), detail.getStringExtra("url").matches(".*/h5/detail/\\?&id=" + article.id
                + "&.*&ctag=" + article.extraInfo1 + "&.*&it=article&.*"));
        // the page is opened without the API's secret key
        assertFalse(detail.getStringExtra("url").contains(ApiConfig.SECRET_KEY));
    }

    /** Job 38: a row of the served feed source "1" that names an app in the box goes to its start screen, with its deep link. */
    @Test
    public void appRowOfTheServedFeedSourceOpensInItsApp() throws Exception {
        File apk = File.createTempFile("novel", ".apk");
        assertTrue(ApkShortcutInstaller.downloadFile("http://apk.cdn.example/apk/novel.apk", apk));
        assertEquals(1, PluginManager2.getInstance().install(apk.getPath(), PluginManager2.INSTALL_REPLACE_EXISTING));
        NewsFeedFragment page = openFeed();
        startCloudControl();
        await(() -> "1".equals(AppConfig2.feedSourceType));
        await(() -> {
            page.dataLoader.loadDataPullUp(null);
            return serverRow(page, item -> "com.sample.novel".equals(item.package_name)) >= 0;
        });
        int row = serverRow(page, item -> "com.sample.novel".equals(item.package_name));
        page.recyclerView.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        page.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedStartPluginActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("samplenovel://book?id=b7001", new FeedHelper.FeedItem(start.getStringExtra("item")).uri);
    }

    private static int videoRow(NewsFeedFragment page) {
        return serverRow(page, item -> "v4001".equals(item.id));
    }

    private static int serverRow(NewsFeedFragment page, Predicate<FeedHelper.FeedItem> which) {
        for (int i = 0; i < page.dataLoader.getDataCount(); i++) {
            FeedAdItem item = (FeedAdItem) page.dataLoader.getItem(i);
            if (item.feedItem != null && item.feedItem.is_new_res && which.test(item.feedItem)) {
                return i;
            }
        }
        return -1;
    }

    /** Job 32: for a signed-in user, under the server's feed-envelope flag "1", the feed shows its reading-time float view. */
    @Test
    public void feedShowsTheReadingTimeViewOfTheServedFlags() throws Exception {
        SignedIn.login("13900003233");
        await(() -> "1".equals(AppConfigManager.getInstance().getFeedEnvelopeFlag()));
        openFeed();
        ShadowWindowManagerImpl windows = Shadow.extract(home.getSystemService(Context.WINDOW_SERVICE));
        await(() -> windows.getViews().stream().anyMatch(v -> v instanceof ReadTimeFloatView));
    }

    /** Job 43: the feed row that names a mini app opens it, with its info and package from the server. */
    @Test
    public void miniAppRowOpensTheMiniApp() throws Exception {
        NewsFeedFragment page = openFeed();
        await(() -> miniAppRow(page) >= 0);
        int index = miniAppRow(page);
        page.recyclerView.scrollToPosition(index);
        shadowOf(Looper.getMainLooper()).idle();
        page.recyclerView.findViewHolderForAdapterPosition(index).itemView.performClick();
        Intent view;
        do {
            view = shadowOf(home).getNextStartedActivity();
        } while (!"appbox".equals(view.getScheme()));
        // the tap's preload fetches the package in the host's process; here the mini app's process
        // shares its DownloadManager, which drops a second download of the app while the first runs
        await(() -> new File(StoragePaths.weAppDir, "wxnotes.wxapkg").exists());
        Activity router = Robolectric.buildActivity(ProcessActivity.class, view).create().get();
        Robolectric.buildActivity(MinAppActivityStub.MinAppActivity1.class, shadowOf(router).getNextStartedActivity()).setup();
        await(() -> WebViewCache.getInstance().getServiceWebView() != null
                && WebViewCache.getInstance().getServiceWebView().getCurrentAppPage() != null);
        ServiceWebView service = WebViewCache.getInstance().getServiceWebView();
        assertEquals("wxnotes", service.getInterfaceManager().getAppInfo().getAppId());
        assertEquals("pages/index/index.html", service.getCurrentAppPage().getCurrentPageWebView().getPagePath());
    }

    private static int miniAppRow(NewsFeedFragment page) {
        for (int i = 0; i < page.dataLoader.getDataCount(); i++) {
            FeedAdItem row = (FeedAdItem) page.dataLoader.getItem(i);
            if (row.feedItem != null && "wxnotes".equals(row.feedItem.applet_id)) {
                return i;
            }
        }
        return -1;
    }
}
