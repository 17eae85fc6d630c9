/*
 * Shows a paged, vertical list of the current user's order comments. OrderCommentDataLoader builds
 * a JSON request carrying the user ids, page and page size, sends it through ApiClient and parses
 * the reply into OrderCommentDataForHomemall items. OrderCommentAdapter then binds each item
 * through OrderCommentViewHolder. An ExposureTracker bound to the recycler view and adapter is
 * created on the first onResume, then started and stopped as the fragment resumes, pauses or
 * changes visibility. The product name taken from the arguments goes both to that tracker and to
 * ApiClient on every request.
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

public class OrderCommentFragment extends BaseListFragment {
    /**
     * Set in onCreateDataLoader. onCreateAdapter hands this field to the adapter as it stands, so
     * the adapter only receives a loader if onCreateDataLoader has already run.
     */
    private OrderCommentDataLoader dataLoader;
    /**
     * Page number of the latest request, written by getResponseBodyCall each time a page is
     * requested.
     */
    private int page = 1;
    /**
     * Taken from the "product_name" argument; stays null when there are no arguments or the key is
     * absent.
     */
    private String productName;
    private ExposureTracker<BaseRecyclerAdapter, OrderCommentDataForHomemall> exposureTracker;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Arguments are read before super.onCreate, so productName is already set when the base
        // class's onCreate runs.
        Bundle args = getArguments();
        if (args != null) {
            productName = args.getString("product_name");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume builds the tracker; later resumes reuse it, refresh its product
        // name and start it again.
        if (exposureTracker == null) {
            exposureTracker = new ExposureTracker<>(this.recyclerView, this.mAdapter);
        }
        exposureTracker.setProductName(productName);
        exposureTracker.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that comes before any resume has created the tracker; the
        // tracker is paused first and then stopped.
        if (exposureTracker != null) {
            exposureTracker.pause();
            exposureTracker.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the first onResume, while the tracker is still
        // null, and then neither start nor stop is called.
        if (isVisibleToUser) {

            if (exposureTracker != null) exposureTracker.start();
        } else {
            if (exposureTracker != null) exposureTracker.stop();
        }
    }

    @Override
    public String getPageId() {
        return "p_pdd_order_comment_list";
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        return new OrderCommentAdapter(getActivity(), dataLoader);
    }


    /**
     * Every row uses one layout and view type 0. Binding is done in coverOnBindViewHolder, while
     * the plain onBindViewHolder override does nothing.
     */
    class OrderCommentAdapter extends BaseRecyclerAdapter {
        private Context context;

        public OrderCommentAdapter(Context context, BaseListLoader baseCommonDataLoader) {
            super(context, baseCommonDataLoader);
            this.context = context;
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_for_all_comment_list, parent, false);
            return new OrderCommentViewHolder(view);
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
            // With no loader there is no item source, so the row is left unbound.
            if (mBaseCommonDataLoader == null) {
                return;
            }
            Object item = getItem(position);
            // Items of any other type are skipped; matching ones get their adapter position stored
            // on the model before the holder binds them.
            if (item instanceof OrderCommentDataForHomemall) {
                OrderCommentDataForHomemall orderCommentData = (OrderCommentDataForHomemall) item;
                if (orderCommentData != null) {
                    orderCommentData.position = position;
                    holder.setUpView(orderCommentData, position, this);
                }
            }
        }


        /**
         * Looks up its child views once in the constructor. setUpView casts the model and passes
         * it to bindData, which refills those views on every bind.
         */
        class OrderCommentViewHolder extends BaseViewHolder {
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

            public OrderCommentViewHolder(View itemView) {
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
             * The pay line is the date, a space and the paid amount, so an order_amount of 9.9
             * ends in "支付金额:9.9". The price gets a "¥" prefix, so 12.5 shows as "¥12.5". All steps
             * sit in one try with an empty catch, so an exception ends binding at that step and
             * leaves the later views showing whatever they held before.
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
                    // Holders are recycled, so images added by an earlier bind are removed before
                    // this item's images are added.
                    if (imageContainer != null) {
                        imageContainer.removeAllViews();
                    }
                    // Adds one 78 dp square, centre-cropped image per URL. The first has no left
                    // margin and each later one gets 15 raw pixels, so three URLs give margins 0,
                    // 15 and 15.
                    ArrayList<String> imgList = model.getImg_list();
                    for (int i = 0; i < imgList.size(); i++) {
                        String img = imgList.get(i);
                        ImageView imageView = new ImageView(OrderCommentFragment.this.getContext());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils2.dipToPx(OrderCommentFragment.this.getContext(), 78.0F), DensityUtils2.dipToPx(OrderCommentFragment.this.getContext(), 78.0F));
                        if (i == 0) {
                            layoutParams.leftMargin = 0;
                        } else {
                            layoutParams.leftMargin = 15;
                        }

                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageContainer.addView(imageView, layoutParams);
                        ImageLoader2.display(imageView, img, R.drawable.feed_default_bg);
                    }
                    // Requests a redraw once the container's children have changed.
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
        // Cache off, pull-to-refresh on, 20 items per page. The instance is also kept in
        // dataLoader for the adapter.
        dataLoader = new OrderCommentDataLoader(false, true, 20);
        return dataLoader;
    }

    @Override
    public void putExtraInfo(boolean isDropFreash, HashMap<String, String> extras) {

        // A null map is left alone; otherwise the click source is the fixed prefix, a comma and
        // the page id, giving "guangyiguang,p_pdd_order_comment_list".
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
        // A new view is inflated on each call, with no parent.
        View view = getLayoutInflater().inflate(R.layout.pdd_order_no_data_layout, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setBackgroundColor(this.getContext().getResources().getColor(R.color.mail_home_recyclerview_divider_color));
    }

    /**
     * getResponseBodyCall builds each page request, parseData turns the reply into items,
     * onFailureData reports lost connectivity and refreshUI redraws the list.
     */
    class OrderCommentDataLoader extends PagedListLoader<OrderCommentDataForHomemall> {

        public OrderCommentDataLoader(boolean cacheEnable, boolean pullToRefresh, int count) {
            super(cacheEnable, pullToRefresh, count);
        }

        @Override
        public List<OrderCommentDataForHomemall> parseData(JSONObject jsonObject) {
            String status = "---getUserCommentlistforAll--->" + jsonObject.toString();

            try {
                // Only a reply whose code is 1 yields a list. Any other code, or a JSONException
                // from a missing or mistyped field, ends in null. Entries for which fromJSON
                // returns null are dropped, so a comment_list of 3 with one unreadable entry
                // yields 2 items.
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

                    // An empty page is still returned as an empty list, after a toast and the
                    // no-more-data state are shown.
                    if (list.size() == 0) {
                        ToastUtils.show(OrderCommentFragment.this.getContext(), "没有更多订单", Toast.LENGTH_SHORT);
                        OrderCommentFragment.this.showNoMoreData();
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

            // The toast appears only when the network is down and some items are already loaded; a
            // failure with an empty list shows nothing here. The toast is posted through the
            // fragment's handler rather than shown directly.
            if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext())
                    && getDataCount() != 0) {
                OrderCommentFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(OrderCommentFragment.this.getActivity(), OrderCommentFragment.this.getString(R.string.no_errow_network), Toast.LENGTH_SHORT);
                    }
                });
            }
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int page, int pageSize) {

            // The body carries yid, user_id, the page size as count, the page number and a fixed
            // has_commented of 1. If a put throws, the exception is swallowed and the body holds
            // only the fields added before it.
            OrderCommentFragment.this.page = page;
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
            // The product name is set on the ApiClient instance just before each comment request
            // is created.
            return ApiClient.getInstance().setProductName(OrderCommentFragment.this.productName).api.requestComments(body);
        }

        @Override
        public void refreshUI(int size, int errorCode, int msgFromType) {
            // Ignores size, errorCode and msgFromType and redraws the whole list.
            OrderCommentFragment.this.mAdapter.notifyDataSetChanged();
        }
    }
}
