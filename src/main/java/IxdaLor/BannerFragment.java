/*
 * Shows a horizontal banner carousel of navigation items inside a parent fragment, and reports
 * clicks and swipes to EventTracker. The constructor stores the items and a style letter.
 * onCreateView inflates the layout and calls setupBanner, which sizes the banner for style A or B
 * and installs the indicators, a click listener and a page listener. It then hands the image URLs
 * to the banner with BannerHolderFactoryImpl, so each page gets its own BannerViewHolder. The page
 * listener and the swipe events share currentPosition, the last page seen at rest, so drag and
 * show events report that page.
 */
package IxdaLor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import c.l.a.R;

import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerFragment extends Fragment {

    private MZBannerView bannerView;
    Context context;
    /**
     * Style letter that chooses the banner's size. Only "A" and "B" change the layout; any other
     * value leaves the layout params and indicatorMargin as they are.
     */
    private String style = "A";
    /**
     * Indicator spacing passed to BannerManager. setupBanner overwrites it with a pixel value for
     * styles A and B; for any other style 11 is passed unchanged.
     */
    private int indicatorMargin = 11;
    List<FeedNavigationManager.NavigationItem> items = new ArrayList<>();
    /**
     * Index of the page last seen at rest while the parent fragment was visible. It starts at 0
     * and is read by both swipe events.
     */
    int currentPosition = 0;
    @SuppressLint("ValidFragment")
    public BannerFragment() {

    }
    /**
     * Items are copied into the fragment's own list only when bannerData is non-null and
     * non-empty, and style is taken only when non-empty. Null or empty arguments therefore give an
     * empty banner with style "A".
     */
    public BannerFragment(List<FeedNavigationManager.NavigationItem> bannerData,String style) {
        if (null != bannerData && bannerData.size() > 0) {
            this.items.clear();
            this.items.addAll(bannerData);
        }
        if (!TextUtils.isEmpty(style)){
            this.style = style;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View view = inflater.inflate(R.layout.fragment_banner_layout, container, false);
        bannerView = (MZBannerView) view.findViewById(R.id.banner_view);
        setupBanner();
        return view;
    }

    /**
     * Must run after onCreateView has set bannerView and context, since both are read here. Image
     * URLs are collected from items in order, so page index i matches items.get(i) in the
     * listeners below.
     */
    public void setupBanner() {
        List<String> results = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            results.add(items.get(i).imgUrl);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        // Sizes are given in dp and converted to pixels with DensityUtils. Style A gives a 135 dp
        // banner with a 5 dp top margin and 7 dp gaps between indicators.
        if (style.equals("A")) {
            //布局实体高度
            params.height = DensityUtils.dip2px(context, 135);
            params.topMargin = DensityUtils.dip2px(context, 5);
            bannerView.setLayoutParams(params);
            //指示器间隔
            indicatorMargin = DensityUtils.dip2px(context, 7);
        } else if (style.equals("B")) {
            //布局实体高度
            params.height = DensityUtils.dip2px(context, 90);
            // Style B is shorter: 90 dp high, with 14 dp above and below and 4 dp indicator gaps.
            params.topMargin = DensityUtils.dip2px(context, 14);
            params.bottomMargin = DensityUtils.dip2px(context, 14);
            bannerView.setLayoutParams(params);
            //指示器间隔
            indicatorMargin = DensityUtils.dip2px(context, 4);
        }
        // The two dot drawables, the spacing and round_bg configure the indicator row, and results
        // supplies one entry per page.
        BannerManager.setupBannerIndicator(bannerView, results, R.drawable.dot_50ffffff_5dp, R.drawable.dot_ffffff_5dp, indicatorMargin, R.drawable.round_bg);


        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                //点击事件
                HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "", null, null, "" + position);
                // banner_type is added only when the list is non-empty and the clicked item is
                // non-null, but the click event is sent either way. The click is then handed to
                // BannerClickHandler with the source tag top_area_banner.
                if (items.size() > 0 && items.get(position) != null) {
                    params.put("banner_type", items.get(position).iconType);
                }
                EventTracker.onEvent("u_show_banner_click", params);
                BannerClickHandler.handleClick(items.get(position), context, position, "top_area_banner");
            }
        });

        bannerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A zero pixel offset means the pager rests exactly on position, so only settled
                // pages are recorded. They are recorded only while a parent fragment exists and is
                // visible to the user.
                if (positionOffsetPixels == 0) {
                    if (getParentFragment() != null && getParentFragment().getUserVisibleHint()) {
                        currentPosition = position;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Swipe events are sent only while the parent fragment is visible. State 1 is the
                // start of a drag and state 0 is idle; both send u_show_banner for
                // currentPosition, marked with drag_scroll or banner_show. State 2 (settling)
                // sends nothing.
                if (getParentFragment() != null && getParentFragment().getUserVisibleHint()) {
                    //当前选中页面可见时，开始滑动 DRAGGING
                    if (state == 1) {
                        HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "", null, null, "" + currentPosition);
                        if (items.size() > 0 && items.get(currentPosition) != null) {
                            params.put("banner_type", items.get(currentPosition).iconType);
                        }
                        params.put("drag_scroll", "drag_scroll");
                        EventTracker.onEvent("u_show_banner", params);
                    } else if (state == 0) {
                        HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, "", null, null, "" + currentPosition);
                        if (items.size() > 0 && items.get(currentPosition) != null) {
                            params.put("banner_type", items.get(currentPosition).iconType);
                        }
                        params.put("banner_show", "banner_show");
                        EventTracker.onEvent("u_show_banner", params);
                    }
                }
            }
        });

        // Pages are set after both listeners are installed, and the factory creates a fresh
        // BannerViewHolder for each page.
        bannerView.setPages(results, new BannerHolderFactoryImpl());
        // Any exception from start is swallowed, so onCreateView still returns the inflated view.
        try {
            bannerView.start();
        } catch (Exception e) {

        }
    }
    /**
     * Each holder owns one view. createView must run before onBind, which loads into the image
     * view it created.
     */
    public static class BannerViewHolder implements BannerHolder<String> {

        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // Inflating with a null root returns the item view without attaching it to a parent.
            View view = LayoutInflater.from(context).inflate(R.layout.home_banner_item, null);
            imageView = (ImageView) view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            ImageLoader2.loadImage(imageView, data, 20, R.drawable.flow_mall_bg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
