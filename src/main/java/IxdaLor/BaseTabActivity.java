/*
 * Base activity for swipeable tab screens: a ViewPager filled by the subclass's PagerAdapter, with
 * a MagicIndicator tab strip linked to it. onCreate sets the shared layout and the title, then
 * takes both adapters from the subclass and throws if either is null. defaultSelectedTab runs
 * last, as a hook after pager and indicator are linked. The back button finishes the activity.
 */
package IxdaLor;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 多tab标签切换的基类
 */

public abstract class BaseTabActivity extends AppBoxBaseActivity implements View.OnClickListener {



    protected PagerAdapter pageAdapter;//View的适配器

    public ViewPager mViewPager;//ViewPager



    protected MagicIndicator magicIndicator;//标签

    protected NavigatorAdapter commonNavigatorAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_mul_tab_layout);

        findViewById(R.id.back).setOnClickListener(this);

        //设置该activity的名称
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getTitleRes());

        //创建pageAdapter
        pageAdapter = getPagerAdapter();
        if (pageAdapter == null) {
            throw new RuntimeException("getPagerAdapter is not null!");
        }
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The subclass decides how many pages on each side of the current one the ViewPager keeps
        // created.
        mViewPager.setOffscreenPageLimit(getOffscreenPageLimit());
        mViewPager.setAdapter(pageAdapter);

        //初始化MagicIndicator类
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        commonNavigatorAdapter = getNavigatorAdapter();
        if (commonNavigatorAdapter == null) {
            throw new RuntimeException("getNavigatorAdapter is not null!");
        }
        // The navigator is built in adjust mode with a scroll pivot of 0.25 and uses the
        // subclass's tab adapter.
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(commonNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Links the indicator to the pager so that page changes move the indicator.
        ViewPagerHelper.bind(magicIndicator, mViewPager);


        // Runs after the linking, so an override can select a starting page and the indicator
        // follows.
        defaultSelectedTab();//设置默认tab


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    //获取标签适配器
    protected abstract NavigatorAdapter getNavigatorAdapter();

    //获取标题资源
    protected abstract int getTitleRes();

    //获取Page的适配器
    protected abstract PagerAdapter getPagerAdapter();

    //设置默认tab
    public void defaultSelectedTab() {
    }

    protected abstract int getOffscreenPageLimit();
}
