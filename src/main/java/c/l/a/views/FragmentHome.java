/*
 * Home screen fragment listing apps by category. A tab strip, a MagicIndicator on a
 * CommonNavigator, is bound to a ViewPager whose pages are FragmentApkGridNew, one per category.
 * Both read the category list and the static data map, which are loaded from AppListManager when
 * the view is created and reloaded whenever an "action_data_center_update" broadcast carries the
 * matching reason. The search box and button open AppBoxWebViewActivity with the typed keyword,
 * except for a few keywords handled as commands. Drawer events and the start/close calls scale the
 * pager root between 1 and 0.9, with isSmall tracking which way it last went.
 */
package c.l.a.views;

import IxdaLor.ViewPagerHelper;
import IxdaLor.DensityUtils;
import IxdaLor.CommonNavigator;
import IxdaLor.NavigatorAdapter;
import IxdaLor.PagerIndicator;
import IxdaLor.PagerTitleView;
import IxdaLor.LinePagerIndicator;
import IxdaLor.ColorPagerTitleView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import IxdaLor.AdManager;
import IxdaLor.AppItem;
import IxdaLor.AppListManager;
import IxdaLor.StatsReporter;
import IxdaLor.DebugCommandHandler;
import IxdaLor.RedPacketManager;
import IxdaLor.SharedPrefs;
import IxdaLor.StringUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.views.customviews.MultiSlidingDrawer;
import c.l.a.views.customviews.ScaleTransitionPagerTitleView;
import c.l.a.views.customviews.WrapHeightViewPager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class FragmentHome extends Fragment implements View.OnClickListener, MultiSlidingDrawer.StateListener {
    /**
     * Duration, in milliseconds, of each scale animation.
     */
    private static final long time = 200;
    /**
     * Static, so it is shared by every instance and outlives any one fragment.
     * ApkPagerAdapter.getItem reads it to bind each page.
     */
    private static Map<String, ArrayList<AppItem>> data;
    private MagicIndicator magicIndicator;
    private EditText search_edit;
    private ImageView btn_search;
    /**
     * The tab titles. Rebuilt as a copy of category by fillWithDataCenter, and its size is the tab
     * count.
     */
    private ArrayList<String> mTitleDataList = new ArrayList();
    private WrapHeightViewPager mViewPager;
    private View viewpageroot;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<String> category;
    /**
     * Set in onCreateView from the screen width; it is the fixed width of each tab.
     */
    private int itemWidth = 0;
    private int indicatorWidth = 0;
    private ApkPagerAdapter apkPagerAdapter;
    private TagAdapter tagAdapter;
    private MsgReceiver msgReceiver;
    private final Handler handler = new Handler();
    /**
     * Makes the red packet check dialog get posted only once per fragment instance, on the first
     * data fill.
     */
    private boolean isShowRedpacketPlusWindow = false;

    /**
     * True after animSmall and false after animBig. Every caller checks it first, so an animation
     * only starts from the opposite state.
     */
    private boolean isSmall = false;

    public boolean isClickBottomBtn = false;

    private float currentScale = 1.0f;

    /**
     * Adds a tenth of distance, rounded half-up to two decimals. Example: a distance of 3.456
     * gives 0.3456, which rounds to 0.35, so 1.0 becomes 1.35.
     */
    public void scrollMove(float distance) {
        currentScale += new BigDecimal(distance * 0.1)
                .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * MultiSlidingDrawer.StateListener callback. A repeat open while already small is ignored.
     */
    public void onDrawerOpened() {
        if (!isSmall) {
            animSmall();
        }
    }

    public void onDrawerClosed() {
        if (isSmall) {
            animBig();
        }
    }

    // 变小
    private void animSmall() {
        // The flag is set before the 200 ms animation runs, so calls made during it already see
        // the new state.
        isSmall = true;
        ObjectAnimator objectAnimator1, objectAnimator2;
        // Always animates from 1 to 0.9 rather than from the current scale, which is why the
        // isSmall guards matter.
        objectAnimator1 = ObjectAnimator.ofFloat(this.viewpageroot, "scaleY", 1f, 0.9f);
        objectAnimator2 = ObjectAnimator.ofFloat(this.viewpageroot, "scaleX", 1f, 0.9f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(time);

        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.playTogether(objectAnimator1, objectAnimator2);
        animSet.start();
    }

    // 变大
    private void animBig() {
        isSmall = false;
        ObjectAnimator objectAnimator1, objectAnimator2;
        objectAnimator1 = ObjectAnimator.ofFloat(this.viewpageroot, "scaleY", 0.9f, 1f);
        objectAnimator2 = ObjectAnimator.ofFloat(this.viewpageroot, "scaleX", 0.9f, 1f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(time);

        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.playTogether(objectAnimator1, objectAnimator2);
        animSet.start();
    }

    /**
     * Handles two actions: a data update, which rebuilds tabs and pages, and a free-flow request,
     * which opens the first item of the first page.
     */
    class MsgReceiver extends BroadcastReceiver {
        private MsgReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils
                    .isEqual("action_data_center_update", intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (StringUtils.isEqual("reason_data_center_update", reason)) {
                    // Reloads the static map and the category list before the rebuild, so the
                    // adapters read the new data.
                    data = AppListManager.getInstance().getAppsByCategory();
                    category = AppListManager.getInstance().getCategoryNames();
                    fillWithDataCenter(data, category);
                    // Missing extras give -1. Because the test is > 0, a request for page 0 also
                    // leaves the current page as it is.
                    int selectedPage = intent.getIntExtra("selectedPage", -1);
                    if (selectedPage > 0) {
                        try {
                            mViewPager.setCurrentItem(selectedPage, false);
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (StringUtils.isEqual("action_open_free_flow_wx",
                    intent.getAction())) {
                try {
                    // instantiateItem returns the fragment the adapter holds for page 0. If the
                    // cast, the lookup or the click throws, a toast is shown instead.
                    mViewPager.setCurrentItem(0, false);
                    ((FragmentApkGridNew) apkPagerAdapter.instantiateItem(mViewPager, 0)).clickGridItem(0);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "可以免流量使用微信了", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);
        search_edit = (EditText) root.findViewById(R.id.search_edit);
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME send action or an Enter key-down. Returning false leaves the
                // editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyword = search_edit.getEditableText().toString().trim();
                    // Two keywords act as commands and do not search: one shows the stored jar
                    // version, with "0.0.0" when nothing is stored; the other shows an ad.
                    if (TextUtils.equals(keyword, "dynamicjarversion")) {
                        String ver = SharedPrefs.getString2("file_system_data",
                                "key_feed_jar_version", "0.0.0");
                        Toast.makeText(getActivity(), "jar ver:" + ver, Toast.LENGTH_SHORT).show();
                        search_edit.setText("");
                    } else if (TextUtils.equals(keyword, "showtqad")) {
                        AdManager.showAd("search");
                    } else {
                        // Any other text, even empty, opens the search page. The box is cleared
                        // before the activity starts.
                        Intent intent = new Intent(getActivity(), AppBoxWebViewActivity.class);
                        intent.putExtra("keyword", keyword);
                        search_edit.setText("");
                        startActivity(intent);
                    }
                }
                return false;
            }
        });
        viewpageroot = root.findViewById(R.id.viewpageroot);
        mViewPager = (WrapHeightViewPager) root.findViewById(R.id.view_pager);
        mViewPager.setOffscreenPageLimit(1);
        apkPagerAdapter = new ApkPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(apkPagerAdapter);
        magicIndicator = (MagicIndicator) root.findViewById(R.id.magic_indicator);
        tagAdapter = new TagAdapter();

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setScrollPivotX(0.25F);
        commonNavigator.setAdapter(tagAdapter);

        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        btn_search = (ImageView) root.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        // 注册Receiver
        msgReceiver = new MsgReceiver();
        IntentFilter fChangeSkin = new IntentFilter();
        fChangeSkin.addAction("action_data_center_update");
        getActivity().registerReceiver(msgReceiver, fChangeSkin);

        IntentFilter action_open_free_flow_wx = new IntentFilter();
        action_open_free_flow_wx.addAction("action_open_free_flow_wx");
        getActivity().registerReceiver(msgReceiver, action_open_free_flow_wx);
        data = AppListManager.getInstance().getAppsByCategory();
        category = AppListManager.getInstance().getCategoryNames();
        // 没有数据时取备用数据
        if (data.size() == 0 && category.size() == 0) {
            data = AppListManager.getInstance().getDefaultAppsByCategory();
            category = AppListManager.getInstance().getDefaultCategoryNames();
        }
        // 每个标题项的宽度
        itemWidth = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - getResources
                ()
                .getDimensionPixelSize(R.dimen.home_indicator_margin) * 2) / 6;
        // 指示器的宽度=每个单元的宽度-分割线的距离*2
        indicatorWidth = itemWidth
                - getResources().getDimensionPixelSize(R.dimen.home_divider_left) * 2;
        // With no data at all, the spinner is started and stays on until a later update broadcast
        // reaches fillWithDataCenter, which turns it off.
        if (data.size() > 0 && category.size() > 0) {
            fillWithDataCenter(data, category);
        } else {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a refresh on every resume, with the same arguments as refreshPage.
        AppListManager.getInstance().refresh(true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending red packet runnable so it cannot run against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (msgReceiver != null) {
            // Pairs with the registration in onCreateView, which runs again each time the view is
            // recreated.
            getActivity().unregisterReceiver(msgReceiver);
        }
    }

    /**
     * The parameters shadow the fields, but every caller passes the fields themselves, and getItem
     * reads the fields. Pull-to-refresh is disabled and its spinner stopped once content exists.
     */
    private void fillWithDataCenter(Map<String, ArrayList<AppItem>> data, List<String> category) {
        mTitleDataList = new ArrayList<String>();
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
        StatsReporter.reportCrash("app_content_show",
                "c.l.a");
        if (viewpageroot.getVisibility() != View.VISIBLE) {
            viewpageroot.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < category.size(); i++) {
            mTitleDataList.add(category.get(i));
        }
        // Both adapters are notified after the title list is rebuilt, so the tab count and the
        // page count agree.
        apkPagerAdapter.notifyDataSetChanged();
        tagAdapter.notifyDataSetChanged();

        // 显示领取红包窗口
        if (!isShowRedpacketPlusWindow) {
            isShowRedpacketPlusWindow = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RedPacketManager.getInstance().showCheckResultDialog(getActivity());
                }
            }, 100);
        }
    }

    /**
     * Builds one title view per entry of mTitleDataList, plus a single line indicator.
     */
    class TagAdapter extends NavigatorAdapter {

        @Override
        public int getCount() {
            return mTitleDataList == null ? 0 : mTitleDataList.size();
        }

        @Override
        public PagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(getResources().getColor(R.color.color_7363ff));
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setLineHeight(DensityUtils.dip2px(context, 3.0));
            // The line is narrower than the tab by the divider margin on each side, which matches
            // the indicatorWidth computed in onCreateView.
            indicator.setLineWidth(indicatorWidth);
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            return indicator;
        }

        @Override
        public PagerTitleView getTitleView(Context context, final int index) {
            ColorPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(
                    context);
            simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_77797D));
            simplePagerTitleView
                    .setSelectedColor(getResources().getColor(R.color.color_14192D));
            simplePagerTitleView.setWidth(itemWidth);
            simplePagerTitleView.setText(mTitleDataList.get(index));
            simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.font_size_15));
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a tab selects the page at that tab's index.
                    mViewPager.setCurrentItem(index);
                }
            });
            return simplePagerTitleView;
        }
    }

    /**
     * The page count comes from category, and the tab count from mTitleDataList;
     * fillWithDataCenter fills both from the same list.
     */
    class ApkPagerAdapter extends FragmentStatePagerAdapter {

        public ApkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return category == null ? 0 : category.size();
        }

        @Override
        public FragmentApkGridNew getItem(int position) {
            FragmentApkGridNew fragment = new FragmentApkGridNew();
            fragment.setPageIndex(position);
            try {
                // If binding throws, for example on a stale index, the fragment is still returned
                // without data.
                fragment.bindData(category.get(position), data.get(category.get(position)));
            } catch (Exception e) {
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged drops all pages and
            // rebuilds them from the current data.
            return -2;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                String keyword = search_edit.getEditableText().toString().trim();
                // The button path hands the keyword to DebugCommandHandler, not to the two editor
                // commands, and searches only when that call returns false.
                boolean isDone = DebugCommandHandler.handleCommand(getActivity(), keyword);
                if (!isDone) {
                    Intent intent = new Intent(getActivity(), AppBoxWebViewActivity.class);
                    intent.putExtra("keyword", keyword);
                    search_edit.setText("");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    public void refreshPage() {
        AppListManager.getInstance().refresh(true, false);
    }

    /**
     * A back press first restores the page scaled down by the open drawer.
     */
    public boolean handleBackPress() {
        // Returns true when the press was used to scale the page back up, so the caller should not
        // handle it further.
        if (isSmall) {
            animBig();
            return true;
        }
        return false;
    }

    /**
     * The use guide starts from the first category page.
     */
    public void showAppUseGuide(boolean show) {
        // Does nothing when show is false, the pager is missing or there are no pages.
        if (show && mViewPager != null && apkPagerAdapter.getCount() > 0) {
            mViewPager.setCurrentItem(0, false);
        }
    }

    public void startAnimateClose() {
        if (isSmall) {
            animBig();
        }
    }

    public void startAnimateOpen() {
        if (!isSmall) {
            animSmall();
        }
    }
}
