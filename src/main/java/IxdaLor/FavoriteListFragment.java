/*
 * A product favorites list page that loads the user's favorited products in pages of 20 and shows
 * them in a vertical RecyclerView, each row with its own ticking countdown. FavoriteDataLoader
 * posts the page request and parses the JSON reply into UserFavorite items. FavoriteAdapter binds
 * each item and registers its countdown view in countDownViews. While the fragment is resumed, a
 * CountDownTicker calls onCountDownTick about once per interval, and that method advances and
 * reformats every registered view. An exposure tracker is started on resume and on becoming
 * visible, and stopped on pause and on becoming hidden.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.homemall.entity.UserFavorite;
import c.l.a.homemall.ui.activity.LiteMallItemDetailActivity2;
import c.l.a.homemall.ui.custom.CounterInPinkBg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class FavoriteListFragment extends BaseListFragment implements ListPageCallbacks {

    /**
     * Replaced on every onResume and cancelled in onPause, so at most one ticker from this
     * fragment drives onCountDownTick at a time.
     */
    CountDownTicker countDownTimer;
    private int currentPage = 1;
    /**
     * Shared by the adapter, the delayed runnables and getItemCount. It is null until
     * onCreateDataLoader runs.
     */
    private FavoriteDataLoader dataLoader;
    /**
     * Countdown views of the bound rows. bindItem adds to it and refreshUI clears it;
     * onCountDownTick walks it on each tick.
     */
    private ArrayList<CounterInPinkBg> countDownViews = new ArrayList(0);
    boolean loading;
    /**
     * Read from the fragment arguments and passed to the API client, the exposure tracker and the
     * detail-page intent. It stays null when no arguments are given.
     */
    private String productName;
   private ExposureTracker<BaseRecyclerAdapter, UserFavorite> exposureTracker;
    final Runnable showRefreshRunnable;
    final Runnable refreshDataRunnable;
    final Runnable showLoadMoreRunnable;
    final Runnable loadMoreDataRunnable;

    public FavoriteListFragment() {
        this.loading = false;
        // Shows the refresh spinner, then starts the real load 600 later on the base class
        // handler, so the spinner is on screen before the request goes out.
        this.showRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);

                handler.postDelayed(refreshDataRunnable, 600);
            }
        };
        this.refreshDataRunnable = new Runnable() {
            @Override
            public void run() {
                // The loading flag is cleared right after the load call returns, not when the
                // response arrives.
                dataLoader.loadData("feed_refresh");
                loading = false;
            }
        };
        this.showLoadMoreRunnable = new Runnable() {
            @Override
            public void run() {
                // Same spinner-then-delay pattern as showRefreshRunnable, but the delayed step is
                // the load-more runnable.
                mSwipeRefreshLayout.setRefreshing(true);
                handler.postDelayed(loadMoreDataRunnable, 600);
            }
        };
        this.loadMoreDataRunnable = new Runnable() {
            @Override
            public void run() {
                dataLoader.loadDataPullDown("feed_refresh");
                loading = false;
            }
        };
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        LinearLayoutManager ll = new LinearLayoutManager(this.getContext());
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(ll);
    }

    @Override
    public View getNoDataView() {
        // Inflated with a null parent, so layout params from the root of the layout file are not
        // applied. The text view with id tv is reused to hold this page's empty message.
        LayoutInflater inflate = getLayoutInflater();
        View emptyView = inflate.inflate(R.layout.pdd_order_no_data_layout, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.tv);
        textView.setText("您还没有喜欢的商品");
        return emptyView;
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }


    @Override
    public void onPageLoaded() {

    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // Receives the dataLoader field, so onCreateDataLoader must already have run; otherwise
        // the adapter gets null.
        return new FavoriteListFragment.FavoriteAdapter(this.getActivity(), this.dataLoader);
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // Page size of 20 is sent as the request's count field.
        this.dataLoader = new FavoriteListFragment.FavoriteDataLoader(false, true, 20);
        return this.dataLoader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Missing arguments or a missing product_name key leave productName null.
        Bundle args = this.getArguments();
        if (args != null) {
            this.productName = args.getString("product_name");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A ticker left over from an earlier resume is cancelled first, so two tickers never
        // advance the same views twice per interval.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTicker(2147483000, 1000);
        countDownTimer.setCallback(this);
        countDownTimer.start();
        // The tracker is built only once, from the base class recyclerView and mAdapter. Only its
        // product name is refreshed on later resumes.
        if (exposureTracker == null) {
            exposureTracker = new ExposureTracker<>(recyclerView, mAdapter);
        }
        exposureTracker.setProductName(productName);
        exposureTracker.startTracking();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // Pads single-digit values with a leading zero.
    public static String twoDigits(int value) {
        // Only 0 to 9 get a leading zero. For example, 7 gives "07", 10 gives "10", and -5 stays
        // "-5".
        if ((value >= 0) && (value < 10)) {
            return "0" + Integer.toString(value);
        }
        return "" + value;
    }

    @Override
    public void onCountDownTick(int p_getTime) {
        // Each view is ticked first and then rendered from its new remaining time in seconds. For
        // example, 3725 gives hour 1, minute 62 % 60 = 2, second 3725 - 3600 - 120 = 5, shown as
        // 01:02:05.
        for (int i = 0; i < countDownViews.size(); i++) {
            CounterInPinkBg fire = countDownViews.get(i);
            fire.tick();
            int time = fire.getTime();
            int hour = time / 60 / 60;
            String hourText = twoDigits(hour);//时
            int min = (time / 60) % 60;
            String minuteText = twoDigits(min);//分
            // Seconds are what is left after whole hours and minutes are removed, which equals
            // time % 60 for non-negative time.
            String secondText = twoDigits((time - (hour * 3600)) - (min * 60));//秒
            fire.setTimeText(hourText, minuteText, secondText);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the paged request and turns each page reply into UserFavorite items for the base
     * paged loader.
     */
    class FavoriteDataLoader extends PagedListLoader<UserFavorite> {

        public FavoriteDataLoader(boolean isNeedLoadAtEnd, boolean isNeedCache, int count) {
            super(isNeedLoadAtEnd, isNeedCache, count);
        }

        @Override
        public List<UserFavorite> parseData(JSONObject jsonObject) {
            String message = "---getUserFavoritelist--->" + jsonObject.toString();
            try {
                // Only code 1 yields a list. Any other code, or a JSONException from a missing or
                // mistyped field, falls through and returns null.
                if (jsonObject.getInt("code") == 1) {
                    ArrayList fs = new ArrayList();
                    JSONArray array = jsonObject.getJSONObject("data").getJSONArray("goods_list");
                    // Entries that UserFavorite.fromJSON returns as null are skipped, so the list
                    // can be shorter than goods_list. An empty goods_list gives an empty list, not
                    // null.
                    for (int i = 0; i < array.length(); i++) {
                        UserFavorite item = UserFavorite.fromJSON(array.getJSONObject(i));
                        if (item != null) {
                            fs.add(item);
                        }
                    }
                    return fs;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void refreshUI(int code, int position, int count) {
            // The list is emptied before notifying, so the rows rebound after the change add their
            // countdown views again and views from dropped rows stop being ticked.
            FavoriteListFragment.this.countDownViews.clear();
            FavoriteListFragment.this.mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailureData(int errCode, String errMsg) {
            // The no-network toast is shown only when the network is unavailable and some data is
            // already loaded. With no data, nothing is shown here. The toast is posted to the
            // handler rather than shown from this callback.
            if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getAppContext()) && this.getDataCount() != 0) {
                FavoriteListFragment.this.handler.post(new Runnable() {
                    public void run() {
                        ToastUtils.show(FavoriteListFragment.this.getActivity(), FavoriteListFragment.this.getString(R.string.no_errow_network), 0);
                    }
                });
            }
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int pageNow, int pageSize) {
            // Records the page being requested, so currentPage follows the last request sent, not
            // the last reply received.
            currentPage = pageNow;
            JSONObject e = new JSONObject();
            try {
                // Any exception while filling the object is swallowed, so the request can go out
                // with only the fields put before the failure.
                e.put("yid", UserManager.getInstance().getYid());
                e.put("user_id", UserManager.getInstance().getUserId());
                e.put("count", pageSize);
                e.put("page", pageNow);
            } catch (Exception ex) {
            }
            // The body is the JSON object serialized as UTF-8 JSON, sent through the shared API
            // client tagged with productName.
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), e.toString());
            return ApiClient.getInstance().setProductName(productName).api.getUserFavoriteList(body);
        }
    }

    /**
     * Shrinks everything from the first dot to the end to 65% size. For example, "12.50" scales
     * indexes 2 to 5, the ".50" part. A string with no dot is returned unchanged. The price must
     * not be null, since contains is called on it.
     */
    public SpannableString formatPriceSpan(String price) {
        SpannableString ss = new SpannableString(price);
        if (price.contains(".")) {
            ss.setSpan(new RelativeSizeSpan(0.65f), price.indexOf("."), price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Every row uses view type 0 and the same layout. Item count comes from the fragment's
     * dataLoader rather than from the base adapter.
     */
    public class FavoriteAdapter extends BaseRecyclerAdapter<UserFavorite> {
        private Context context;

        public FavoriteAdapter(Context context, BaseListLoader dataLoader) {
            super(context, dataLoader);
            this.context = context;
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(this.context).inflate(R.layout.item_user_favorite, parent, false);
            return new FavoriteViewHolder(mView);
        }

        @Override
        public int coverGetItemViewType(int position) {
            return 0;
        }

        /**
         * Looks up all row views once at creation, so each bind only sets values on them.
         */
        class FavoriteViewHolder extends BaseViewHolder {
            CounterInPinkBg countdownView;
            ImageView productImage;
            TextView priceText;
            TextView rebateText;
            LinearLayout rebateContainer;
            TextView titleText;
            TextView buyButton;
            TextView remainingTimeText;

            public FavoriteViewHolder(View itemView) {
                super(itemView);
                countdownView = (CounterInPinkBg) itemView.findViewById(R.id.CounterInPinkBg);
                productImage = (ImageView) itemView.findViewById(R.id.iv);
                priceText = (TextView) itemView.findViewById(R.id.favorite_price_tv);
                rebateText = (TextView) itemView.findViewById(R.id.rebate_tv);
                rebateContainer = (LinearLayout) itemView.findViewById(R.id.rebate_container);
                titleText = (TextView) itemView.findViewById(R.id.title);
                buyButton = (TextView) itemView.findViewById(R.id.boto_buy);
                remainingTimeText = (TextView) itemView.findViewById(R.id.remaining_time_desc);
            }

            @Override
            public void setUpView(Object bean, int position, RecyclerView.Adapter adapter) {
                bindItem((UserFavorite) bean, position, adapter);
            }

            /**
             * A recycled holder keeps the same countdown view, so rebinding resets its time rather
             * than adding a second entry to countDownViews.
             */
            public void bindItem(final UserFavorite favorite, int position, RecyclerView.Adapter adapter) {
                // A bind adds this view to the tick list only if it is not already there.
                int countDown = favorite.getRemaining_time();
                countdownView.setTime(countDown);
                if (!countDownViews.contains(countdownView)) {
                    countDownViews.add(countdownView);
                }
                // ImageLoader2 receives app_default_icon, the drawable passed alongside the URL.
                String imageUrl = favorite.getGoods_image_url();
                ImageLoader2.loadImage(productImage, imageUrl, R.drawable.app_default_icon);
                String favoritePrice = favorite.getPrice();
                priceText.setText(formatPriceSpan(favoritePrice));
                // A rebate of -1.0 hides the rebate block. Any other value is shown through
                // String.valueOf, so 3.0 becomes "3.0" with ".0" shrunk by formatPriceSpan.
                double rebateAmount = favorite.getRebate_count();
                if (rebateAmount == -1.0) {
                    rebateContainer.setVisibility(View.GONE);
                } else {
                    rebateContainer.setVisibility(View.VISIBLE);
                    rebateText.setText(formatPriceSpan(String.valueOf(rebateAmount)));
                }
                String title = favorite.getName();
                titleText.setText(title);
                String remainingDesc = favorite.getRemaining_time_desc();
                remainingTimeText.setText(remainingDesc);
                // A new listener is set on every bind, so the click always opens the item this
                // holder currently shows.
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, LiteMallItemDetailActivity2.class);
                        intent.putExtra("id", favorite.getId());
                        intent.putExtra("is_lite_mall_page", false);
                        // The coupon discount extra is added only when it is nonzero, so the
                        // detail page gets no pdd_coupon_discount_s key for a zero discount.
                        if (favorite.getPdd_coupon_discount() != 0) {
                            intent.putExtra("pdd_coupon_discount_s", String.valueOf(favorite.getPdd_coupon_discount()));
                        }
                        intent.putExtra("key_from", "mine_favorite_list");
                        intent.putExtra("product_name", productName);
                        String id = intent.toUri(Intent.URI_INTENT_SCHEME).toString();
                        context.startActivity(intent);
                    }
                });
            }
        }

        @Override
        public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
            // Nothing is bound when the base loader is null or the item at this position is not a
            // UserFavorite.
            if (mBaseCommonDataLoader != null) {
                Object data = getItem(position);
                if (data instanceof UserFavorite) {
                    UserFavorite bean = (UserFavorite) data;
                    if (bean != null) {
                        // The adapter position is written onto the item before it is bound.
                        bean.position = position;
                        holder.setUpView(bean, position, this);
                    }
                }
            }
        }

        /**
         * Reports 0 until onCreateDataLoader has set the loader, then reports the loader's current
         * data count.
         */
        @Override
        public int getItemCount() {
            return FavoriteListFragment.this.dataLoader == null ? 0 : FavoriteListFragment.this.dataLoader.getDataCount();
        }

    }

    @Override
    public void putExtraInfo(boolean isRefresh, HashMap<String, String> params) {
        if (params != null) {
            // Produces a value such as "guangyiguang,p_mine_favourite_activity". A null map is
            // ignored.
            params.put("local_click_from", "guangyiguang," + getPageId());
        }
    }

    @Override
    public String getPageId() {
        return "p_mine_favourite_activity";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the ticks while the page is paused. onResume builds a fresh
        // ticker.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Visible items are recorded before tracking stops, so rows on screen at pause time are
        // still counted.
        if (exposureTracker != null) {
            exposureTracker.trackVisibleItems();
            exposureTracker.stopTracking();
        }
    }

    /**
     * The tracker may still be null before the first onResume, in which case visibility changes
     * are ignored here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (exposureTracker != null) {
                exposureTracker.startTracking();
            }
        } else {
            if (exposureTracker != null) {
                exposureTracker.stopTracking();
            }
        }
    }
}
