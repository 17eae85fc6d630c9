package c.l.a.views;

import IxdaLor.BaseTabActivity;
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

public class AppManagerActivity extends BaseTabActivity {
    /**
     * This list drives the page count of both adapters, so titles and pages must stay in the same
     * order.
     */
    private List<String> mTitleDataList = new ArrayList<>();

    private void initTitleData() {
        // Both adapter getters call this. The size check keeps the titles from being added twice.
        if (mTitleDataList.size() == 0) {
            mTitleDataList.add(getString(R.string.system_app));
            mTitleDataList.add(getString(R.string.appbox_app));
        }
    }

    public void setPage(int position) {
        // A call made before the pager exists is ignored.
        if (mViewPager!=null) {
            mViewPager.setCurrentItem(position);
        }
    }


    @Override
    public PagerAdapter getPagerAdapter() {
        initTitleData();
        return new DataPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public NavigatorAdapter getNavigatorAdapter() {
        initTitleData();
        return new TagAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getOffscreenPageLimit() {
        // Larger than the two pages, so neither page is destroyed when switching tabs.
        return 3;
    }

    @Override
    protected String getPageId() {
        return "p_user_appadmin";
    }

    class TagAdapter extends NavigatorAdapter {


        private TagAdapter() {
        }

        @Override
        public int getCount() {
            return mTitleDataList == null ? 0 : mTitleDataList.size();
        }

        @Override
        public PagerTitleView getTitleView(Context context, final int index) {
            final ColorPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
            simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_77797D));
            simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.color_7363ff));
            simplePagerTitleView.setText(mTitleDataList.get(index));
            // getDimension already returns pixels, hence the PX unit.
            simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_15));
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setCurrentItem(index);
                }
            });
            return simplePagerTitleView;
        }

        @Override
        public PagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(getResources().getColor(R.color.color_7363ff));
            indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
            // 3 dp converted to pixels.
            indicator.setLineHeight(DensityUtils.dip2px(context, 3.0));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            return indicator;
        }
    }

    class DataPagerAdapter extends FragmentStatePagerAdapter {
        public DataPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTitleDataList == null ? 0 : mTitleDataList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the system apps list and position 1 the appbox apps list, matching the
            // title order. Any other position falls back to the system list.
            if (position == 0) {
                return AppManagerListFragment.newInstances("type_system_app");
            } else if (position == 1) {
                return AppManagerListFragment.newInstances("type_appbox_app");
            } else {
                return AppManagerListFragment.newInstances("type_system_app");
            }
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.app_manager_text;
    }
}
