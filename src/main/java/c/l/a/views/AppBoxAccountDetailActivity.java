/*
 * Shows an account detail screen with two tabs whose titles come from string resources, each tab
 * holding a list fragment for one balance type. Both getPagerAdapter and getNavigatorAdapter fill
 * mTitleDataList through initTitleData, and both adapters size themselves from that list, so the
 * tab strip and the pager stay in step. On creation a market score check starts, and its boolean
 * answer is kept in market_score. That value goes back to the caller through the result intent
 * when the screen finishes, and onDestroy cancels the request if it is still pending.
 */
package c.l.a.views;

import IxdaLor.BaseTabActivity;
import IxdaLor.BooleanCallback;
import IxdaLor.AppConfigManager;
import IxdaLor.DensityUtils;
import IxdaLor.NavigatorAdapter;
import IxdaLor.PagerIndicator;
import IxdaLor.PagerTitleView;
import IxdaLor.LinePagerIndicator;
import IxdaLor.ColorPagerTitleView;

import android.content.Context;
import android.content.Intent;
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

import okhttp3.ResponseBody;
import retrofit2.Call;

public class AppBoxAccountDetailActivity extends BaseTabActivity {
    /**
     * Set by the check started in onCreate and stays false if the callback never runs; finish
     * passes it back under "show_score_dialog".
     */
    public boolean market_score = false;
    /**
     * Kept so onDestroy can cancel the request and its callback does not run after the screen is
     * gone.
     */
    Call<ResponseBody> checkGoMarketScore;
    private List<String> mTitleDataList = new ArrayList<>();

    @Override
    public PagerAdapter getPagerAdapter() {
        // Either adapter getter may run first, so each one fills the titles itself.
        initTitleData();
        return new AccountPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public NavigatorAdapter getNavigatorAdapter() {
        initTitleData();
        return new TagAdapter();
    }

    private void initTitleData() {
        // The empty check stops repeat calls from adding the two titles a second time.
        if (mTitleDataList.size() == 0) {
            mTitleDataList.add(getString(R.string.flash_coin_text));
            mTitleDataList.add(getString(R.string.cash_text));
        }
    }

    @Override
    public void defaultSelectedTab() {
        super.defaultSelectedTab();
        if (getIntent() != null) {
            // Opens on the first tab whenever a launching intent exists, whatever extras it
            // carries.
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkGoMarketScore = AppConfigManager.checkMarketScore(new BooleanCallback() {
            @Override
            public void call(boolean show) {
                market_score = show;
            }
        }, "get");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checkGoMarketScore != null) {
            checkGoMarketScore.cancel();
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("show_score_dialog", market_score);
        // Result code 1 carries the score flag to the caller, and it has to be set before
        // super.finish for the caller to receive it.
        setResult(1, data);
        super.finish();
    }

    @Override
    public int getOffscreenPageLimit() {
        // Returned to the base class as the off-screen page limit, which is larger than the two
        // tabs here.
        return 3;
    }

    class TagAdapter extends NavigatorAdapter {
        @Override
        public int getCount() {
            return mTitleDataList == null ? 0 : mTitleDataList.size();
        }

        @Override
        public PagerTitleView getTitleView(Context context, final int index) {
            ColorPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
            titleView.setNormalColor(getResources().getColor(R.color.color_77797D));
            titleView.setSelectedColor(getResources().getColor(R.color.color_7363ff));
            titleView.setText(mTitleDataList.get(index));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_15));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // index is final, so each title moves the pager to its own page.
                    mViewPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public PagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(getResources().getColor(R.color.color_7363ff));
            indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
            // The line is 3 dp thick, converted to pixels for the current screen density.
            indicator.setLineHeight(DensityUtils.dip2px(context, 3.0));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            return indicator;
        }
    }

    class AccountPagerAdapter extends FragmentStatePagerAdapter {

        public AccountPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives flash coin, 1 gives cash, and any other position gives diamond;
            // with two titles, getCount keeps requests to positions 0 and 1.
            return position == 0 ? AppBoxAccountDetailFragment.newInstances(AppBoxAccountDetailFragment.type_flash_coin) : position == 1 ? AppBoxAccountDetailFragment.newInstances(AppBoxAccountDetailFragment.type_cash) : AppBoxAccountDetailFragment.newInstances(AppBoxAccountDetailFragment.type_diamond);
        }

        @Override
        public int getCount() {
            // Matches the tab count, so each title has exactly one page.
            return mTitleDataList == null ? 0 : mTitleDataList.size();
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.account_detail_text;
    }


    @Override
    protected String getPageId() {
        return "p_user_bill";
    }
}
