/*
 * A two-tab screen showing the user's collected and liked feeds. The tab base class gets a pager
 * adapter and a navigator adapter from this class, and both read mTitleDataList for their count
 * and titles. Each getter fills the list first, so it is ready whichever one the base class calls
 * first. Page 0 loads the "collect" feed fragment and any other index loads "like". Tapping a
 * title moves the ViewPager to that index.
 */
package c.l.a.views;

import IxdaLor.BaseTabActivity;
import IxdaLor.RecommendFeedFragment;
import IxdaLor.DensityUtils;
import IxdaLor.NavigatorAdapter;
import IxdaLor.PagerIndicator;
import IxdaLor.PagerTitleView;
import IxdaLor.LinePagerIndicator;
import IxdaLor.ColorPagerTitleView;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import c.l.a.R;
import c.l.a.views.customviews.ScaleTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class AppboxFeedRecommendActivity extends BaseTabActivity {

    private List<String> mTitleDataList = new ArrayList<>();

    @Override
    public PagerAdapter getPagerAdapter() {
        initTitleData();
        return new FeedPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public NavigatorAdapter getNavigatorAdapter() {
        initTitleData();
        return new TagAdapter();
    }

    private void initTitleData() {
        // The size check fills the list only once, even though both adapter getters call this.
        if (mTitleDataList.size() == 0) {
            mTitleDataList.add("我的收藏");
            mTitleDataList.add("我的点赞");
        }
    }

    @Override
    public void defaultSelectedTab() {
        super.defaultSelectedTab();
        // Always opens on the first tab, "我的收藏", whenever an intent is present.
        if (getIntent() != null) {
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int getOffscreenPageLimit() {
        // A limit of 3 is more than the two pages, so both feed fragments stay alive while the
        // user switches tabs.
        return 3;
    }

    @Override
    protected String getPageId() {
        return "p_user_bill";
    }

    @Override
    public int getTitleRes() {
        return R.string.feed_recommend_text;
    }

    class FeedPagerAdapter extends FragmentStatePagerAdapter {
        public FeedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count follows the title list, so adding a title adds a page; getItem then maps
            // every index above 0 to "like".
            return mTitleDataList == null ? 0 : mTitleDataList.size();
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                return RecommendFeedFragment.newInstance("collect");
            } else {
                return RecommendFeedFragment.newInstance("like");
            }
        }

    }


    class TagAdapter extends NavigatorAdapter {

        @Override
        public int getCount() {
            return mTitleDataList == null ? 0 : mTitleDataList.size();
        }

        @Override
        public PagerTitleView getTitleView(Context context, final int index) {
            // The title scales and changes color as the page moves; normal and selected colors are
            // set here.
            ColorPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.color_77797D));
            colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.color_7363ff));
            colorTransitionPagerTitleView.setText(mTitleDataList.get(index));
            // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
            // scaling it twice.
            colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_15));
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public PagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(getResources().getColor(R.color.color_7363ff));
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            // The 3dp line height is converted to pixels for the current display density.
            indicator.setLineHeight(DensityUtils.dp2px(context, 3.0));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            return indicator;
        }

    }


}
