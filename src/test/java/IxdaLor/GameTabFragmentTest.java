package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import backend.Backend;

import c.l.a.R;
import c.l.a.saisai.activity.PlayGameActivity;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.AppBoxLoginActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 62: the home screen's game page opens the game platform page that the tab settings name; the
 * page's "android" bridge gives it the user and opens a game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTabFragmentTest {

    @Test
    public void gameTabLoadsTheGamePage() throws Exception {
        SignedIn.login("13812346305");
        // the bottom bar has no game entry; a server's tab settings may still give it a page
        TabConfig.TabItem.parseTabItems(new JSONArray("[{index:0,tabKey:key_feed_flow},{index:1,tabKey:key_first_page},"
                + "{index:2,tabKey:key_game_page,gameh5Url:'http://static.appbox.example/game/match/index.html'}]"));
        AppBoxHomeActivity home = Robolectric.buildActivity(AppBoxHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the pager holds a page for each tab of the settings; the game tab's is shown
        int page = 0;
        while (!"key_game_page".equals(TabConfig.getIndexSettingsList().get(page).tabKey)) {
            page++;
        }
        home.viewPager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();

        GameTabFragment game = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof GameTabFragment) {
                game = (GameTabFragment) f;
            }
        }
        assertTrue(game != null && game.getUserVisibleHint());
        WebView webView = (WebView) ((com.tencent.smtt.sdk.WebView) game.getView().findViewById(R.id.webView)).getView();
        assertEquals("http://static.appbox.example/game/match/index.html", shadowOf(webView).getLastLoadedUrl());

        CustomerServiceChat bridge = (CustomerServiceChat) shadowOf(webView).getJavascriptInterface("android");
        assertTrue(bridge.getClientInfo().contains("\"phone_num\":\"13812346305\""));
        bridge.goToPage("{page:saisai_game,game_url:'http://static.appbox.example/game/g1.html',game_name:g1}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://static.appbox.example/game/g1.html", started.getStringExtra("GAME_URL"));
        // a link to another site leaves the bridge behind
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/offer");
        assertNull(shadowOf(webView).getJavascriptInterface("android"));
    }

    /** A pager makes its first page visible before adding it: a signed-out user is asked to sign in. */
    @Test
    public void signedOutTabShownBeforeAttachAsksToSignIn() throws Exception {
        Backend.install();
        UserManager.getInstance().logout(true);
        new GameTabFragment().setUserVisibleHint(true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppBoxLoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
