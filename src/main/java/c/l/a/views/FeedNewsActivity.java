/*
 * Hosts a feed list fragment under a title bar: a fresh start creates and adds a new fragment, and
 * a recreation looks up the one the fragment manager restored, so newsFragment names the fragment
 * in the container. Tapping the title scrolls that fragment back to position 0. Analytics extras
 * are forwarded to the fragment, and a fixed click source is then added.
 */
package c.l.a.views;

import IxdaLor.FeedFragment;
import IxdaLor.ReadTimeManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import c.l.a.R;
import c.l.a.presenters.FeedHelper;
import c.l.a.views.customviews.CustomTitleView;

import java.util.HashMap;

public class FeedNewsActivity extends AppBoxBaseActivity {
    FeedFragment newsFragment;

    public static void enterNewsFeedListActivity(Context context) {
        Intent intent = new Intent(context, FeedNewsActivity.class);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_layout);
        final CustomTitleView titleView = (CustomTitleView) findViewById(R.id.title_bar);

        titleView.setTitle(getString(R.string.news_title));

        // Adding a new fragment after recreation would stack a second copy over the restored one;
        // reusing it keeps newsFragment pointing at the visible fragment.
        if (savedInstanceState == null) {
            newsFragment = new FeedFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, newsFragment).commitAllowingStateLoss();
        } else {
            newsFragment = (FeedFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newsFragment.scrollTo(0);
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both resume and pause clear the read time limit while FeedHelper.ttzxOpened is set, so
        // the limit is reset on entering and on leaving this screen.
        if (FeedHelper.ttzxOpened){
            ReadTimeManager.clearTimeLimit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (FeedHelper.ttzxOpened){
            ReadTimeManager.clearTimeLimit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void putExtraInfo(boolean isShow, HashMap<String, String> evntInfo) {
        if (newsFragment != null) {
            newsFragment.putExtraInfo(isShow, evntInfo);
        }
        // The fragment writes its entries first, so this fixed value overwrites any
        // "local_click_from" the fragment put there.
        if (evntInfo != null) {
            evntInfo.put("local_click_from", "feed,feed_ttzx");
        }
    }

    @Override
    protected String getPageId() {
        return "p_feed_toutiao";
    }
}
