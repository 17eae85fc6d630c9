/*
 * Builds a horizontal bar of four equally weighted tabs from mDatas. initData fills the entries in
 * the order feed, first page, red packet, person center. initView then inflates one child per
 * entry, stores that child's views in the entry and selects the first-page tab without animation.
 * Child position i and mDatas index i stay aligned, and the lookup methods loop to getChildCount()
 * while reading mDatas by that position. A click on a row or on its ripple view runs selectIndex
 * with animation and then notifies the listener. The shared animRunning flag drops clicks until
 * the spring-back animation has ended.
 */
package c.l.a.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import c.l.a.R;
import c.l.a.views.customviews.AnimRippleView;
import c.l.a.views.customviews.SpringInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout {
    public static final String key_feed_flow = "key_feed_flow";
    public static final String key_first_page = "key_first_page";
    public static final String key_red_packet = "key_red_packet";
    public static final String key_person_center = "key_person_center";
    private ItemClickListener itemClickListener;

    /**
     * Order matters: the list position of an entry is its child position and its index.
     */
    private List<ItemEntry> mDatas = new ArrayList<>();

    /**
     * Duration in milliseconds of each half of the select animation, the shrink and the spring
     * back.
     */
    private static final long time = 200;

    private int currentSelectedIndex = 0;
    /**
     * Set when a select animation starts and cleared only when the spring-back set ends; while it
     * is set, clicks are ignored and selectIndex skips the animation.
     */
    private boolean animRunning = false;

    private int selectedColor = getContext().getResources().getColor(R.color.appbox_main_color);
    private int unSelectedColor = getContext().getResources().getColor(R.color.main_tab_text_unselected);

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initData has to run first, because initView walks mDatas to build the children.
        initData();
        initView();
    }

    private void initData() {
        ItemEntry itemEntry = new ItemEntry(getContext().getString(R.string.bottom_feed_flow), R.drawable.main_tab_feed_selected, R.drawable.main_tab_feed_unselected, false);
        itemEntry.key = key_feed_flow;
        mDatas.add(itemEntry);

        itemEntry = new ItemEntry(getContext().getString(R.string.bottom_first_page), R.drawable.main_tab1_img_selected, R.drawable.main_tab1_img_unselected, false);
        itemEntry.key = key_first_page;
        mDatas.add(itemEntry);
        itemEntry = new ItemEntry(getContext().getString(R.string.bottom_red_packet), R.drawable.main_tab2_img_selected, R.drawable.main_tab2_img_unselected, false);
        itemEntry.key = key_red_packet;
        mDatas.add(itemEntry);
        itemEntry = new ItemEntry(getContext().getString(R.string.bottom_person_center), R.drawable.main_tab3_img_selected, R.drawable.main_tab3_img_unselected, false);
        itemEntry.key = key_person_center;
        mDatas.add(itemEntry);
    }

    private void initView() {
        removeAllViews();
        int index = 0;
        for (final ItemEntry itemEntry : mDatas) {
            // Inflated without a parent; the layout params are supplied at addView instead.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_navaiigation_layout, null);
            itemEntry.tabText = (ImageView) view.findViewById(R.id.tab_text);
            itemEntry.dot = view.findViewById(R.id.dot);
            itemEntry.rippleView = (AnimRippleView) view.findViewById(R.id.anim_rippleview);
            // Records the child position so the click listeners and selectIndex can find this
            // entry.
            itemEntry.index = index;

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap during a running animation is dropped entirely, so the listener is not
                    // told either.
                    if (!animRunning) {
                        selectIndex(itemEntry.index, true);
                        if (itemClickListener != null) {
                            itemClickListener.onClick(itemEntry.index, itemEntry);
                        }
                    }
                }
            });

            //添加点击水波纹效果
            itemEntry.rippleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same handling as the row's own listener, so a tap on the ripple area selects
                    // the tab too.
                    if (!animRunning) {
                        selectIndex(itemEntry.index, true);
                        if (itemClickListener != null) {
                            itemClickListener.onClick(itemEntry.index, itemEntry);
                        }
                    }
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Equal weights with the same base width give each tab an equal share of the bar.
            layoutParams.weight = 1.0f;
            addView(view, layoutParams);
            index++;
        }
        // Starts on the first-page tab; with showAnim false its drawable is set directly.
        selectTabByKey(key_first_page, false);
    }

    /**
     * Returns the child position of the first entry with this key, for example 2 for
     * key_red_packet, and 1, the first-page position, when no key matches.
     */
    public int getIndexByKey(String key) {
        int viewChildCount = getChildCount();
        for (int i = 0; i < viewChildCount; i++) {
            ItemEntry itemEntry = mDatas.get(i);
            if (itemEntry.key.equals(key)) {
                return i;
            }
        }
        return 1;
    }

    /**
     * Every child is visited: the tab at index gets its selected drawable, animated or not, and
     * all others get their unselected one. If index matches no child, all tabs end up unselected
     * and currentSelectedIndex keeps its old value.
     */
    public void selectIndex(final int index, boolean showAnim) {
        final int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            final ItemEntry itemEntry = mDatas.get(i);
            if (i == index) {
                currentSelectedIndex = i;
                // When an animation is already running, showAnim is ignored and the else branch
                // sets the selected drawable at once.
                if (showAnim && !animRunning) {
                    animRunning = true;
                    itemEntry.rippleView.performTouch();
                    // Shrinks the icon from 1 to 0, swaps to the selected drawable at 0 (the
                    // unselected one if another tab was selected meanwhile), then springs it back
                    // from 0 to 1. ValueAnimator's last frame reports exactly the end value, so
                    // the swap runs once.
                    final ValueAnimator unSelectedStateValueAnimator = ValueAnimator.ofFloat(1f, 0f);
                    unSelectedStateValueAnimator.setDuration(time);
                    unSelectedStateValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            itemEntry.tabText.setScaleX(value);
                            itemEntry.tabText.setScaleY(value);
                            if (value == 0) {
                                itemEntry.tabText.setImageResource(currentSelectedIndex == itemEntry.index ? itemEntry.selectedRes : itemEntry.unSelectedRes);
                                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(itemEntry.tabText, "scaleY", new float[]{0f, 1f});
                                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(itemEntry.tabText, "scaleX", new float[]{0f, 1f});
                                AnimatorSet selectedAnimatorSet = new AnimatorSet();
                                selectedAnimatorSet.setDuration(time);
                                selectedAnimatorSet.setInterpolator(new SpringInterpolator());
                                selectedAnimatorSet.playTogether(scaleYAnimator, scaleXAnimator);
                                selectedAnimatorSet.start();
                                selectedAnimatorSet.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        animRunning = false;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                            }
                        }
                    });
                    unSelectedStateValueAnimator.start();
                } else {
                    // Reached with showAnim false or with an animation in progress.
                    itemEntry.tabText.setImageResource(itemEntry.selectedRes);
                }
            } else {
                // Other tabs switch drawables at once, while the chosen tab swaps only at the
                // midpoint of its animation.
                itemEntry.tabText.setImageResource(itemEntry.unSelectedRes);
            }
        }
    }

    /**
     * Stops at the first matching key; an unknown key changes nothing.
     */
    public void selectTabByKey(String key, boolean showAnim) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ItemEntry itemEntry = mDatas.get(i);
            if (itemEntry.key.equals(key)) {
                selectIndex(i, showAnim);
                break;
            }
        }
    }

    public void feedTabStartRefresh() {
        startTabRefresh(key_feed_flow);
    }

    public void feedTabEndRefresh() {
        endTabRefresh(key_feed_flow);
    }

    public void LiteMallTabStartRefresh() {
        startTabRefresh("key_litemall");
    }

    public void LiteMallTabEndRefresh() {
        endTabRefresh("key_litemall");
    }

    /**
     * The tab's icon turns while its page reloads.
     */
    private void startTabRefresh(String key) {
        // Bounded by both the child count and the list size, so neither lookup can go out of
        // range.
        for (int i = 0; i < getChildCount() && i < mDatas.size(); i++) {
            if (key.equals(mDatas.get(i).key)) {
                // Turns about the icon's centre once every 800 ms and repeats until endTabRefresh
                // clears it.
                RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(800);
                rotate.setRepeatCount(Animation.INFINITE);
                mDatas.get(i).tabText.startAnimation(rotate);
            }
        }
    }

    private void endTabRefresh(String key) {
        for (int i = 0; i < getChildCount() && i < mDatas.size(); i++) {
            if (key.equals(mDatas.get(i).key)) {
                mDatas.get(i).tabText.clearAnimation();
            }
        }
    }

    /**
     * 设置监听
     */
    public void setOnItemClickListener(final ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * GONE removes the child from layout, so the visible tabs share the width; hidden children
     * keep their positions, so the index lookups still line up.
     */
    public void setTabState(String key, boolean showTab) {
        int childView = getChildCount();
        for (int i = 0; i < childView; i++) {
            ItemEntry itemEntry = mDatas.get(i);
            if (itemEntry.key.equals(key)) {
                getChildAt(i).setVisibility(showTab ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Only the first entry with a matching key has its dot changed.
     */
    public void updateDotByKey(String key, boolean show) {
        int childView = getChildCount();
        for (int i = 0; i < childView; i++) {
            ItemEntry itemEntry = mDatas.get(i);
            if (itemEntry.key.equals(key)) {
                itemEntry.dot.setVisibility(show ? VISIBLE : GONE);
                break;
            }
        }
    }

    /**
     * 选项卡条目类
     */
    public class ItemEntry {
        public String name;
        public int selectedRes;
        public int unSelectedRes;
        /**
         * Holds the tab icon; selectIndex swaps its drawable and scales it during the animation.
         */
        public ImageView tabText;
        public boolean showRedDot = false;
        public boolean animRunning = false;
        public View dot;
        public AnimRippleView rippleView;
        /**
         * Child position assigned in initView.
         */
        public int index;
        public String key;

        public ItemEntry(String name, int selectedRes, int unSelectedRes, boolean showRedDot) {
            this.name = name;
            this.selectedRes = selectedRes;
            this.unSelectedRes = unSelectedRes;
            this.showRedDot = showRedDot;
        }
    }

    public interface ItemClickListener {
        /**
         * Called after selectIndex has already updated the tab, with the entry's child position.
         */
        void onClick(int index, ItemEntry itemEntry);
    }
}
