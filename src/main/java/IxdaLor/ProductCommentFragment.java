/*
 * Shows a paged, vertical list of comments as OrderCommentDataForHomemall items, with its own row
 * layout and an automatic refresh each time it becomes visible. ProductCommentDataLoader sends a
 * JSON page request through ApiClient and parses the reply, and ProductCommentAdapter binds each
 * item with ProductCommentViewHolder. When the fragment turns visible and its loader exists, two
 * chained Runnables on the fragment's handler first show the refresh spinner and then start a
 * pull-down reload. An ExposureTracker follows resume, pause and visibility. The product name from
 * the arguments goes to both the tracker and ApiClient.
 */
package IxdaLor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.homemall.entity.OrderCommentDataForHomemall;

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

/**
 * 全部商品评论
 */
public class ProductCommentFragment extends BaseListFragment {
    /**
     * Assigned in onCreateDataLoader; both the adapter and pullDownRefreshRunnable read it, and
     * each depends on it having been set first.
     */
    private ProductCommentDataLoader dataLoader;
    /**
     * Last page number passed to getResponseBodyCall.
     */
    private int page = 1;
    /**
     * Value of the "product_name" argument, or null when arguments or the key are missing.
     */
    private String productName;
    /**
     * Null until the first onResume creates it.
     */
    private ExposureTracker<BaseRecyclerAdapter, OrderCommentDataForHomemall> exposureTracker;

    // Shows the refresh indicator, then triggers a pull-down reload after a short delay
    final Runnable showRefreshingRunnable = new Runnable() {
        @Override
        public void run() {
            ProductCommentFragment.this.mSwipeRefreshLayout.setRefreshing(true);
            ProductCommentFragment.this.handler.postDelayed(ProductCommentFragment.this.pullDownRefreshRunnable, 600L);
        }
    };

    /**
     * Calls loadDataPullDown with the tag "feed_refresh". It dereferences dataLoader, and it only
     * runs after setUserVisibleHint has checked that the loader exists.
     */
    final Runnable pullDownRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            ProductCommentFragment.this.dataLoader.loadDataPullDown("feed_refresh");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate so the name is in place while the base class initialises.
        Bundle args = getArguments();
        if (args != null) {
            productName = args.getString("product_name");
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Built on the first resume only; each resume then updates its product name and restarts
        // it.
        if (exposureTracker == null) {
            exposureTracker = new ExposureTracker<>(this.recyclerView, this.mAdapter);
        }
        exposureTracker.setProductName(productName);
        exposureTracker.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against a pause that arrives before any resume built the tracker; pause is called
        // before stop.
        if (exposureTracker != null) {
            exposureTracker.pause();
            exposureTracker.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint may come before onResume, when the tracker is still null, so its start and stop
        // are skipped then.
        if (isVisibleToUser) {
            if (exposureTracker != null) exposureTracker.start();
            // Runs only once the loader exists. The spinner shows 100 ms after the fragment
            // becomes visible and the reload starts 600 ms after that, about 700 ms in all. Each
            // visible hint posts the chain again.
            if (dataLoader != null) {
                handler.postDelayed(showRefreshingRunnable, 100L);
            }
        } else {
            if (exposureTracker != null) exposureTracker.stop();
        }
    }

    @Override
    public String getPageId() {
        // Same page id as the order comment list; putExtraInfo appends it to the click source.
        return "p_pdd_order_comment_list";
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // The adapter takes its items from this loader.
        return new ProductCommentAdapter(getActivity(), dataLoader);
    }


    /**
     * All rows share item_for_all_comment_list2 and view type 0. Work happens in
     * coverOnBindViewHolder; the plain onBindViewHolder override is empty.
     */
    class ProductCommentAdapter extends BaseRecyclerAdapter {
        private Context context;

        public ProductCommentAdapter(Context context, BaseListLoader baseCommonDataLoader) {
            super(context, baseCommonDataLoader);
            this.context = context;
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_for_all_comment_list2, parent, false);
            return new ProductCommentViewHolder(view);
        }

        @Override
        public int coverGetItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
            // Nothing is bound when there is no loader to read items from.
            if (mBaseCommonDataLoader == null) {
                return;
            }
            Object item = getItem(position);
            // Items that are not OrderCommentDataForHomemall are ignored; matching items have
            // their position recorded on the model before binding.
            if (item instanceof OrderCommentDataForHomemall) {
                OrderCommentDataForHomemall orderCommentData = (OrderCommentDataForHomemall) item;
                if (orderCommentData != null) {
                    orderCommentData.position = position;
                    holder.setUpView(orderCommentData, position, this);
                }
            }
        }


        /**
         * Resolves its child views once in the constructor; setUpView casts the model and binds it
         * through bindData.
         */
        class ProductCommentViewHolder extends BaseViewHolder {
            TextView nickNameView;
            private TextView incomeDescView;
            private TextView payInfoView;
            private TextView contentView;
            private LinearLayout imageContainer;
            private ImageView goodsImageView;
            private TextView goodsNameView;
            private TextView goodsPriceView;
            private ImageView avatarImageView;

            @Override
            public void setUpView(Object model, int position, RecyclerView.Adapter adapter) {
                bindData((OrderCommentDataForHomemall) model, position, adapter);
            }

            public ProductCommentViewHolder(View itemView) {
                super(itemView);
                nickNameView = (TextView) itemView.findViewById(R.id.nick_name);//用户昵称
                payInfoView = (TextView) itemView.findViewById(R.id.pay_info_tv);//支付金额及时间
                contentView = (TextView) itemView.findViewById(R.id.content);
                incomeDescView = (TextView) itemView.findViewById(R.id.income_desc_tv);
                imageContainer = (LinearLayout) itemView.findViewById(R.id.image_container);
                goodsImageView = (ImageView) itemView.findViewById(R.id.goods_img);
                goodsNameView = (TextView) itemView.findViewById(R.id.goods_name);
                goodsPriceView = (TextView) itemView.findViewById(R.id.goods_price);
                avatarImageView = (ImageView) itemView.findViewById(R.id.user_avatar);
            }

            /**
             * Combines the date and paid amount into the pay line, for example an amount of 20
             * ends in "支付金额:20". A price of 8.8 is shown as "¥8.8". One try with an empty catch
             * wraps every step, so a failure stops binding at that point and later views keep
             * their previous contents.
             */
            public void bindData(OrderCommentDataForHomemall model, int position, RecyclerView.Adapter adapter) {
                try {
                    nickNameView.setText(model.getNick_name());
                    payInfoView.setText(model.getDt() + " " + "支付金额:" + model.getOrder_amount());
                    incomeDescView.setText(model.getComment_status_desc());
                    ImageLoader2.display(avatarImageView, model.getAvatar_image(), R.drawable.is_login);
                    contentView.setText(model.getContent());
                    ImageLoader2.display(goodsImageView, model.getGoods_thumbnail_url(), R.drawable.feed_default_bg);
                    goodsNameView.setText(model.getGoods_name());
                    goodsPriceView.setText("¥" + String.valueOf(model.getPrice()));
                    // Recycled holders still contain the previous item's images, so they are
                    // cleared before new ones are added.
                    if (imageContainer != null) {
                        imageContainer.removeAllViews();
                    }
                    // Each URL gets its own 78 dp by 78 dp centre-cropped image. The first image
                    // has left margin 0 and every later one 15 pixels, not dp, so two URLs give
                    // margins 0 and 15.
                    ArrayList<String> imgList = model.getImg_list();
                    for (int i = 0; i < imgList.size(); i++) {
                        String img = imgList.get(i);
                        ImageView imageView = new ImageView(ProductCommentFragment.this.getContext());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils2.dipToPx(ProductCommentFragment.this.getContext(), 78.0F), DensityUtils2.dipToPx(ProductCommentFragment.this.getContext(), 78.0F));
                        if (i == 0) {
                            layoutParams.leftMargin = 0;
                        } else {
                            layoutParams.leftMargin = 15;
                        }

                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageContainer.addView(imageView, layoutParams);
                        ImageLoader2.display(imageView, img, R.drawable.feed_default_bg);
                    }
                    // Schedules a redraw after the children were replaced.
                    imageContainer.postInvalidate();
                } catch (Exception e) {
                }
            }


        }


    }


    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // Disables the cache, enables pull-to-refresh and asks for 20 comments per page.
        dataLoader = new ProductCommentDataLoader(false, true, 20);
        return dataLoader;
    }

    @Override
    public void putExtraInfo(boolean isDropFreash, HashMap<String, String> extras) {

        // Skipped for a null map; otherwise the click source becomes the prefix, a comma and the
        // page id.
        if (extras != null) {
            extras.put("local_click_from", "guangyiguang,"
                    + this.getPageId());
        }
    }

    @Override
    public SimpleView getBottomLoadingView() {
        return null;
    }

    @Override
    public View getNoDataView() {
        // Inflated anew for each call, without a parent view.
        View view = getLayoutInflater().inflate(R.layout.pdd_order_no_data_layout, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setBackgroundColor(this.getContext().getResources().getColor(R.color.mail_home_recyclerview_divider_color));
    }

    /**
     * Each page request comes from getResponseBodyCall, and parseData maps the reply to items.
     * onFailureData warns about lost connectivity, and refreshUI notifies the adapter.
     */
    class ProductCommentDataLoader extends PagedListLoader<OrderCommentDataForHomemall> {

        public ProductCommentDataLoader(boolean cacheEnable, boolean pullToRefresh, int count) {
            super(cacheEnable, pullToRefresh, count);
        }

        @Override
        public List<OrderCommentDataForHomemall> parseData(JSONObject jsonObject) {
            String status = "---getUserCommentlistforAll--->" + jsonObject.toString();

            try {
                // A list is returned only for code 1. Other codes, or a JSONException from a
                // missing or wrongly typed field, return null. Entries that fromJSON turns into
                // null are left out, so four entries with one bad one produce three items.
                int resultCode = jsonObject.getInt("code");
                if (resultCode == 1) {
                    JSONObject dataJSON = jsonObject.getJSONObject("data");
                    JSONArray commentListJSON = dataJSON.getJSONArray("comment_list");
                    ArrayList<OrderCommentDataForHomemall> list = new ArrayList<>();
                    for (int i = 0; i < commentListJSON.length(); i++) {
                        OrderCommentDataForHomemall model = OrderCommentDataForHomemall.fromJSON(commentListJSON.getJSONObject(i));
                        if (model != null) {
                            list.add(model);
                        }
                    }

                    // An empty result still returns an empty list, but first shows a toast and
                    // switches to the no-more-data state.
                    if (list.size() == 0) {
                        ToastUtils.show(ProductCommentFragment.this.getContext(), "没有更多订单", Toast.LENGTH_SHORT);
                        ProductCommentFragment.this.showNoMoreData();
                    }

                    return list;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onFailureData(int errorCode, String errorMsg) {

            // Warns only when the network is unavailable and items are already on screen; with
            // nothing loaded this method shows nothing. The toast goes through the fragment's
            // handler.
            if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext())
                    && getDataCount() != 0) {
                ProductCommentFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(ProductCommentFragment.this.getActivity(), ProductCommentFragment.this.getString(R.string.no_errow_network), Toast.LENGTH_SHORT);
                    }
                });
            }
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int page, int pageSize) {

            // Sends yid, user_id, count set to the page size, the page number and has_commented
            // fixed at 1. An exception from any put is swallowed, leaving only the fields added
            // before it.
            ProductCommentFragment.this.page = page;
            JSONObject data = new JSONObject();
            try {
                data.put("yid", UserManager.getInstance().getYid());
                data.put("user_id", UserManager.getInstance().getUserId());
                data.put("count", pageSize);
                data.put("page", page);
                data.put("has_commented", 1);
            } catch (Exception e) {

            }
            MediaType JSON = MediaType.parse("application/json;charset=utf-8");
            RequestBody body = RequestBody.create(JSON, data.toString());
            // Each call sets the product name on the ApiClient instance before building the
            // comment request.
            return ApiClient.getInstance().setProductName(ProductCommentFragment.this.productName).api.requestComments(body);
        }

        @Override
        public void refreshUI(int size, int errorCode, int msgFromType) {
            // Its arguments are not used; the whole list is redrawn.
            ProductCommentFragment.this.mAdapter.notifyDataSetChanged();
        }
    }
}
