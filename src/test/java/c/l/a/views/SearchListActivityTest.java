package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import IxdaLor.SharedPrefs;

import c.l.a.R;
import c.l.a.views.x5webkit.SearchWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The search screen: a typed word opens the search page for it and joins the history, most recent
 * first; an empty word searches the hint the screen was started with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class SearchListActivityTest {

    private SearchListActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("title", "天气");
        SearchListActivity activity = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent search(SearchListActivity activity, String word) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(word);
        activity.findViewById(R.id.tv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchesOpenTheSearchPageAndAreKeptAsHistory() {
        SharedPrefs.putString("key_search_data", SearchListActivity.key, null);
        SearchListActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.lay_history).getVisibility());

        Intent page = search(activity, "a b");
        assertEquals(SearchWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("a b", page.getStringExtra("search_title"));
        assertEquals(SearchListActivity.TYPE_INPUT_SEARCH, page.getStringExtra("from"));
        assertEquals("天气", search(activity, "").getStringExtra("search_title"));
        search(activity, "a b");

        // a new screen reads the history back from the prefs, most recent first, without copies
        SearchListActivity again = start();
        assertEquals(View.VISIBLE, again.findViewById(R.id.lay_history).getVisibility());
        ViewGroup history = again.findViewById(R.id.list_history);
        assertEquals(2, history.getChildCount());
        assertEquals("a b", ((TextView) history.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("天气", ((TextView) history.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void emptySearchWithNoTitleSearchesTheBoxHint() {
        // the feed's search bar opens the screen with "" when it shows no hint of its own
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("title", "");
        SearchListActivity activity = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String hint = ((EditText) activity.findViewById(R.id.et_search)).getHint().toString();
        assertEquals(hint, search(activity, "").getStringExtra("search_title"));
    }
}
