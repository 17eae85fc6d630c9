// Stand-in for the MZBanner library's MZBannerView: pages through views made by a holder for each
// item (on its own when it may loop), with a row of indicator dots, and reports taps on a page.
package com.zhouwei.mzbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MZBannerView<T> extends RelativeLayout {

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    /** Makes the holder of one page. */
    public interface HolderCreator<H extends PageHolder> {
        H createHolder();
    }

    /** Makes a page's view and binds an item to it. */
    public interface PageHolder<T> {
        View createView(Context context);

        void onBind(Context context, int position, T data);
    }

    private static final int DELAY = 3000;

    private final ViewPager pager;
    private final LinearLayout indicatorContainer;
    private final RelativeLayout indicatorParent;
    private final List<T> items = new ArrayList<>();
    private HolderCreator holderCreator;
    private BannerPageClickListener clickListener;
    private boolean canLoop = true;
    private boolean indicatorVisible = true;
    private int unselectedRes;
    private int selectedRes;
    private boolean started;

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
                postDelayed(this, DELAY);
            }
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorParent = new RelativeLayout(context);
        LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parentParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(indicatorParent, parentParams);
        indicatorContainer = new LinearLayout(context);
        LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(CENTER_HORIZONTAL);
        indicatorParent.addView(indicatorContainer, containerParams);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        this.clickListener = listener;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public LinearLayout getIndicatorContainer() {
        return indicatorContainer;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorVisible = visible;
        indicatorContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIndicatorRes(int unselectedRes, int selectedRes) {
        this.unselectedRes = unselectedRes;
        this.selectedRes = selectedRes;
        updateIndicator(pager.getCurrentItem());
    }

    public void setPages(List<T> pages, HolderCreator creator) {
        items.clear();
        if (pages != null) {
            items.addAll(pages);
        }
        holderCreator = creator;
        pager.setAdapter(new HolderAdapter());
        indicatorContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = (int) (3 * getResources().getDisplayMetrics().density);
            indicatorContainer.addView(dot, lp);
        }
        setIndicatorVisible(indicatorVisible);
        updateIndicator(0);
    }

    /** Starts paging on its own when the banner may loop. */
    public void start() {
        started = true;
        restartLoop();
    }

    private void updateIndicator(int selected) {
        if (unselectedRes == 0 && selectedRes == 0) {
            return;
        }
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            ((ImageView) indicatorContainer.getChildAt(i)).setImageResource(i == selected ? selectedRes : unselectedRes);
        }
    }

    private void restartLoop() {
        removeCallbacks(loopTask);
        if (started && canLoop && items.size() > 1 && getWindowToken() != null) {
            postDelayed(loopTask, DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(loopTask);
        super.onDetachedFromWindow();
    }

    private class HolderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PageHolder<T> holder = holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.onBind(getContext(), position, items.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPageClick(v, position);
                    }
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
