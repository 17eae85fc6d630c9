package c.l.a.video.search;

import IxdaLor.SearchResultFragment;
import IxdaLor.VideoTypePagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

/**
 * Video search: one result page per video type; a search sends the word to every page.
 */
public class VideoSearchActivity extends AppBoxBaseActivity {
    private EditText searchEdit;
    private VideoTypePagerAdapter pagerAdapter;

    public static void launch(Context context, String from, String channelType) {
        Intent intent = new Intent(context, VideoSearchActivity.class);
        intent.putExtra("channel_type", channelType);
        setFrom(intent, from, null);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        pagerAdapter = new VideoTypePagerAdapter(this, getSupportFragmentManager(), getIntent().getStringExtra("channel_type"));
        pagerAdapter.searchFrom = mFrom;
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString().trim());
            }
        });
    }

    private void search(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        pagerAdapter.setSearchWord(word);
        if (pagerAdapter.getFragments() != null) {
            for (SearchResultFragment fragment : pagerAdapter.getFragments()) {
                // Pages not created yet hold null; they get the word from the adapter.
                if (fragment == null) {
                    continue;
                }
                fragment.resetData();
                fragment.setSearchWord(word, true);
            }
        }
    }

    @Override
    public String getPageId() {
        return "p_feed_video_search";
    }
}
