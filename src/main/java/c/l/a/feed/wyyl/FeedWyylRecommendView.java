/*
 * Shows a vertical list of recommended feed items under a detail page, fetched either by a
 * blocking URL request or by a JSON POST call, depending on a flag given to loadRecommend.
 * loadRecommend stores the request parameters in fields and starts one of two inner loaders. Each
 * loader turns the server's "infos" array into FeedHelper.FeedItem objects, wraps each in a
 * FeedAdItem with a layout type chosen from its pictures and video flags, and calls updateAdapter
 * when data arrives. The adapter reads items back from whichever loader the same flag selects, so
 * the flag must not change between loading and binding.
 */
package c.l.a.feed.wyyl;

import IxdaLor.ApiClient;
import IxdaLor.ApiUrls;
import IxdaLor.BaseRecyclerAdapter;
import IxdaLor.BaseListLoader;
import IxdaLor.BaseDataLoaderImpl;
import IxdaLor.BaseViewHolder;
import IxdaLor.ProviderCaller;
import IxdaLor.DataResultCallback;
import IxdaLor.DeviceUtils;
import IxdaLor.FeedAdItem;
import IxdaLor.FeedListBuilder;
import IxdaLor.HttpSender;
import IxdaLor.NetDataLoader;
import IxdaLor.FeedViewHolderFactory;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.AppBoxApplication;
import c.l.a.contentprovider.ApkContentProvider;
import c.l.a.presenters.FeedHelper;
import c.l.a.utils.GlobalConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class FeedWyylRecommendView extends RecyclerView implements DataResultCallback{
    /**
     * Used when useJsonLoader is false; it is created on the first such call and then reused, and
     * it reloads on every call.
     */
    private RecommendListLoader listLoader;
    /**
     * Used when useJsonLoader is true; it is created and loaded only on the first such call, so
     * later calls with new parameters do not fetch again through it.
     */
    private RecommendJsonLoader jsonLoader;
    /**
     * Set by the RecommendAdapter constructor and used by it to create a view holder for each view
     * type.
     */
    private FeedViewHolderFactory viewHolderFactory;
    private RecommendAdapter adapter;
    /**
     * infoId, infoType and category are read later by the loaders to build the request, so they
     * must be set before loadData runs.
     */
    private String infoId;
    private String infoType;
    private String category;
    /**
     * Selects the loader in loadRecommend, updateAdapter, binding, view type lookup and item count
     * alike.
     */
    private boolean useJsonLoader;
    /**
     * Copied onto every parsed FeedItem as if_back_feed_list.
     */
    boolean ifBackFeedList = false;
    /**
     * Shared by all instances and filled lazily from FeedHelper.wyylConfigJson by mapCategoryName;
     * it stays null when the config has no usable "category_map", so the parse is tried again on
     * the next call.
     */
    private static HashMap<String,String> categoryNames;
    /**
     * Location label from loadRecommend, used on click to choose the source label passed to
     * FeedHelper.launchFeedItem.
     */
    private String fromSource;

    public FeedWyylRecommendView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setHasFixedSize(true);
        // Nested scrolling is off so the list moves with an enclosing scrolling parent instead of
        // scrolling on its own.
        setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        setLayoutManager(linearLayoutManager);

    }

    public FeedWyylRecommendView(Context context) {
        this(context,null);
    }

    /**
     * Records the request parameters first, because the loaders read these fields when they build
     * the request, then starts the loader that useJsonLoader picks; each loader registers this
     * view as its result callback before loadData.
     */
    public void loadRecommend(String infoId,String infoType,String category,boolean useJsonLoader,boolean ifBackFeedList,String location){
        this.infoId = infoId;
        this.infoType = infoType;
        this.category = category;
        this.useJsonLoader = useJsonLoader;
        this.ifBackFeedList = ifBackFeedList;
        this.fromSource = location;
        if(useJsonLoader){
            if(jsonLoader == null){
                jsonLoader = new RecommendJsonLoader(false);
                // An adapter from an earlier load may already be attached; it is told the data set
                // changed before the new loader starts.
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                jsonLoader.addDataResultCall(this);
                jsonLoader.loadData(null);
            }
        }else{
            if(listLoader == null){
                listLoader = new RecommendListLoader(false,false);
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
            // The list loader is given ad mode 3 on every call before loading.
            listLoader.adMode = 3;
            listLoader.addDataResultCall(this);
            listLoader.loadData(null);

        }




    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    /**
     * 映射rec feed 类别
     */
    public static String mapCategoryName(String category){
        // The map is built only while it is null or empty; any parse failure is printed and the
        // category then passes through without mapping.
        if(categoryNames==null||categoryNames.size()==0) {
            try {
                JSONObject categoryJsonObject = new JSONObject(FeedHelper.wyylConfigJson);
                JSONObject categoryMapJson = categoryJsonObject.optJSONObject("category_map");
                if(categoryMapJson!=null){
                    Iterator<String> iterator = categoryMapJson.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        String value = categoryMapJson.optString(key);
                        if(categoryNames==null){
                            categoryNames = new HashMap<>();
                        }
                        categoryNames.put(key,value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(category))return category;
        // Only the part before the first hyphen is used as the lookup key.
        if(category.contains("-")){
            category  = category.split("-")[0];
        }
        if(categoryNames!=null&&categoryNames.containsKey(category)){
            return categoryNames.get(category);
        }
        return category;

    }



    /**
     * Called from each loader's refreshUI: the first call creates the adapter around the loader
     * that useJsonLoader selects and attaches it, and later calls only ask it to redraw.
     */
    public void updateAdapter(){
        if(adapter == null){
            if(useJsonLoader){
                adapter = new RecommendAdapter(getContext(),jsonLoader);
            }else{
                adapter = new RecommendAdapter(getContext(),listLoader);
            }
            setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    /*adapter*/
    class RecommendAdapter extends BaseRecyclerAdapter{
        /**
         * Creating the adapter also sets the outer viewHolderFactory, so coverViewHolder depends
         * on this constructor having run.
         */
        RecommendAdapter(Context context,BaseListLoader loader){
            super(context,loader);
            viewHolderFactory = new FeedViewHolderFactory();
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            return viewHolderFactory.createViewHolder(parent,viewType);
        }

        /**
         * 更改holder数据
         * @param feedViewHolder 原holder
         * @param position  位置
         */
        @Override
        public void coverOnBindViewHolder(BaseViewHolder feedViewHolder, final int position) {
            // The item is taken from the same loader that coverGetItemViewType and getItemCount
            // use, so positions agree across them.
            final FeedAdItem feedItem;
            if(useJsonLoader){
                feedItem =  (FeedAdItem) jsonLoader.getItem(position);
            }else{
                feedItem =  (FeedAdItem) listLoader.getItem(position);
            }

            feedViewHolder.setUpView(feedItem,position,this);
            final int viewType = feedItem.viewType;
            // Items of types 4, 13, 14 and 101 to 105 get no click listener from this method.
            if (viewType != 4 &&
                    viewType != 13 &&
                    viewType != 101 &&
                    viewType != 102 &&
                    viewType != 103 &&
                    viewType != 104 &&
                    viewType != 105 &&
                    viewType != 14) {
                feedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 5 items get a listener that does nothing.
                        if(5 !=viewType){
                            // The hosting Activity is finished before the item is launched, so the
                            // new screen replaces the current one.
                            if(FeedWyylRecommendView.this.getContext() instanceof Activity){
                                ((Activity)FeedWyylRecommendView.this.getContext()).finish();
                            }

                            // Example: a fromSource of "detail_like" contains neither "home" nor
                            // "recommend" but contains "like", giving "like_rec"; "home_detail"
                            // keeps "recommend", as does any source matching none of the words.
                            String feedSourceShow = "recommend";

                            if(!fromSource.contains("home") && !fromSource.contains("recommend")){
                                if(fromSource.contains("like")){
                                    feedSourceShow = "like_rec";
                                }else if(fromSource.contains("collect")){
                                    feedSourceShow = "collect_rec";
                                }
                            }
                            // Nothing is launched when the wrapper holds no FeedItem; otherwise a
                            // content provider call restarts the reading reward timer before
                            // launching, with the position passed as text.
                            if(feedItem.feedItem!=null){
                                ProviderCaller.call(FeedWyylRecommendView.this.getContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI),"method_read_reward_timer_restart", null, null);
                                FeedHelper.launchFeedItem(FeedWyylRecommendView.this.getContext(), feedItem.feedItem, v,feedSourceShow,""+position);
                            }
                        }
                    }
                });
            }

        }

        @Override
        public int coverGetItemViewType(int position) {
            final Object feedObject;
            if(useJsonLoader){
                feedObject = jsonLoader.getItem(position);
            }else{
                feedObject = listLoader.getItem(position);
            }
            // Objects that are not FeedAdItem fall back to view type 1.
            int itemViewType = 1;
            if ( feedObject instanceof FeedAdItem) {
                FeedAdItem feedItem = (FeedAdItem) feedObject;
                itemViewType = feedItem.viewType;
            }
            return itemViewType;
        }

        @Override
        public int getItemCount() {
            if(useJsonLoader){
                // Before the matching loader exists the list reports zero items.
                return  jsonLoader!=null?jsonLoader.getDataCount():0;
            }else{
                return listLoader!=null?listLoader.getDataCount():0;
            }


        }
    }
    /**
     * loader
     */
    class RecommendListLoader extends BaseDataLoaderImpl<FeedAdItem> {

        /**
         * Both cache flags are passed through; loadRecommend creates it with both off.
         */
        RecommendListLoader(boolean isCacheEnable, boolean isFileCacheEnable) {
            super(isCacheEnable, isFileCacheEnable);

        }

        @Override
        public void refreshUI(int resultCode, int dataSize, int loadType) {
            // Every load result, whatever its code or size, leads to updateAdapter.
            updateAdapter();
        }
        @Override
        public BaseDataLoaderImpl.AdRefreshListener createRefreshListener() {
            return new BaseDataLoaderImpl.AdRefreshListener() {
                @Override
                public void onAdRefresh() {
                    // The adapter is null until the first refreshUI, so ad refreshes before then
                    // are ignored.
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }
            };
        }

        /**
         * 获取推荐数据
         */
        @Override
        public List<FeedAdItem> fetchList(int pageNumber) {
            List<FeedHelper.FeedItem> list = null;
            final String url = ApiUrls.getRecommendUrl(AppBoxApplication.getHostContext(),infoId,infoType);
            String response = HttpSender.send(url, GlobalConfig.getInstance().apiHost, new HttpSender.HttpCallback() {
                @Override public void onError(int code, String desc) {
                    FeedListBuilder.logRequestError("detail_recommend", code, url, desc);
                }

                @Override public void onComplete() {
                    FeedListBuilder.logRequestComplete("detail_recommend", url);
                }
            });
            ApiUrls.logUrl("FeedWyylRecommendView requestData", "response=" + response);
            // An empty response, or one parseFeedItems cannot read (it returns null), yields an
            // empty list rather than null.
            if (!TextUtils.isEmpty(response)) {
                list = parseFeedItems(response);
            }
            List<FeedAdItem> topics = new ArrayList<FeedAdItem>();
            if (list == null || list.size() == 0) {
                return topics;
            }
            int size = list.size();
            for (int position = 0;position < size; ++position){
                final FeedHelper.FeedItem ifeedItem = list.get(position);
                int pics_length = ifeedItem.pics == null ? 0 : ifeedItem.pics.size();

                // Every item gets the view's ifBackFeedList value.
                if (ifeedItem != null) {
                    ifeedItem.if_back_feed_list = ifBackFeedList;
                }

                // Items with an author picture use types 7 or 8; all others go to the branch
                // below.
                if(!TextUtils.isEmpty(ifeedItem.authorPic)){
                    if (pics_length != 0&&!ifeedItem.isVideo) {
                        // Several pictures always give type 8, while a single picture is judged by
                        // its shape.
                        if (pics_length > 1) {
                            topics.add(new FeedAdItem(8, ifeedItem));
                        } else {
                            float width = ifeedItem.getPicWidth(0);
                            float height = ifeedItem.getPicHeight(0);
                            // A zero width or height divides into infinity or NaN here, but the
                            // check on the next line sends such items to type 8.
                            float aspectRatio= width / height;
                            // Example: 1920 by 1080 gives about 1.7778, which passes the 16:9 test
                            // and is type 7; 800 by 600 gives 1.333 and is type 8.
                            if(ifeedItem.getPicWidth(0)!=0&&ifeedItem.getPicHeight(0)!=0&&aspectRatio>=(16.0 / 9.0)){
                                topics.add(new FeedAdItem(7, ifeedItem));
                            }else{
                                topics.add(new FeedAdItem(8, ifeedItem));
                            }

                        }
                    } else {
                        // Videos and items with no pictures that have an author picture are type
                        // 7.
                        topics.add(new FeedAdItem(7, ifeedItem));
                    }
                }else{
                    // Without an author picture, a nested item list wins (type 11), then vertical
                    // video (type 10), then no pictures (type 3).
                    if (ifeedItem.items!=null) {
                        topics.add(new FeedAdItem(11, ifeedItem));
                    } else if (ifeedItem.isVertical&&ifeedItem.isVideo) {
                        topics.add(new FeedAdItem(10, ifeedItem));
                    } else {
                        if (pics_length == 0) {
                            topics.add(new FeedAdItem(3, ifeedItem));
                        } else if (ifeedItem.isVideo ) {
                            // Long videos are type 14 when videoPlayTag is 1 and type 6 otherwise;
                            // short videos are type 1.
                            if(ifeedItem.isLongVideo){
                                if(ifeedItem.videoPlayTag==1){
                                    topics.add(new FeedAdItem(14, ifeedItem));
                                }else{
                                    topics.add(new FeedAdItem(6, ifeedItem));
                                }

                            }else{
                                topics.add(new FeedAdItem(1, ifeedItem));
                            }

                        } else if (pics_length >= 3) {
                            topics.add(new FeedAdItem(2, ifeedItem));
                        } else if (pics_length < 3 && !ifeedItem.isVertical) {
                            topics.add(new FeedAdItem(1, ifeedItem));
                        }
                    }
                }

            }
            return topics;
        }
    }


    /**
     * 解析主要数据
     */
    public static List<FeedHelper.FeedItem> parseFeedItems(String response) {

        try {
            JSONArray infosArray =  new JSONObject(response).optJSONObject("data").optJSONArray("infos");
            final int size = infosArray.length();

            List<FeedHelper.FeedItem> list = new ArrayList<FeedHelper.FeedItem>();
            for (int i = 0; i < size; i++) {
                // A failure on one entry, such as a thumbnail that is not an object, is printed
                // and drops only that entry.
                try {
                    JSONObject feedItem = infosArray.getJSONObject(i);
                    JSONObject jsonObject = new JSONObject();
                    if (feedItem != null) {
                        String infoId = feedItem.optString("infoId");
                        String title = feedItem.optString("title");
                        String recId = feedItem.optString("recId");
                        String algInfo = feedItem.optString("algInfo");
                        String channelTag = feedItem.optString("channelTag");
                        String producer = feedItem.optString("producer");
                        String source = feedItem.optString("source");
                        String category = feedItem.optString("category");
                        String infoType = feedItem.optString("infoType");

                        // Default label used as apk_name when the entry has no source.
                        String apkName = "闪电资讯";

                        // With a source, the label is the mapped category, or the source itself
                        // when the category is empty; for example category "tech-ai" becomes the
                        // mapped "tech" or "tech" itself.
                        if (!TextUtils.isEmpty(source)) {
                            category = mapCategoryName(category);
                            apkName = TextUtils.isEmpty(category) ? source : category;
                        }

                        // The detail link is built from the entry's fields plus this device's id.
                        String url = ApiUrls.getH5DetailUrl(
                                AppBoxApplication.getHostContext(),
                                channelTag,
                                title,
                                infoId,
                                algInfo,
                                infoType,
                                producer,
                                recId,
                                source,
                                DeviceUtils.getDeviceId(AppBoxApplication.getHostContext())
                        );

                        int imgType = feedItem.optInt("imgType");
                        //视频
                        if ("video".equals(infoType)) {
                            // Only videos with a positive duration get a "duration" text, and only
                            // those with imgType 2 are marked long.
                            int durationInt = feedItem.optInt("duration",0);
                            //是否长视频
                            if (durationInt > 0) {
                                // Seconds are split into minutes and a two-digit seconds part: 125
                                // gives "2:05" and 3725 gives "62:05", since minutes are not
                                // wrapped into hours.
                                String time = durationInt / 60+":"+durationInt%60/10+(durationInt%60%10);
                                jsonObject.put("duration", time);//时长
                                if(imgType==2){
                                    jsonObject.put("is_long_video",true);
                                }

                            }
                            jsonObject.put("is_video", true);
                        }

                        jsonObject.put("package_name", "com.wyyl.cla");
                        jsonObject.put("apk_name", apkName);

                        String content = feedItem.optString("summary", "");
                        // org.json's optString returns the text "null" for a JSON null, which is
                        // turned into an empty summary here.
                        if ("null".equals(content)) {
                            content = "";
                        }

                        jsonObject.put("feed_id", recId);
                        jsonObject.put("id", infoId);
                        jsonObject.put("title", title);
                        jsonObject.put("content", content);
                        jsonObject.put("uri", "");
                        jsonObject.put("url", url);
                        // Every item parsed here is marked not vertical and gets an empty author
                        // picture.
                        jsonObject.put("is_vertical", false);
                        jsonObject.put("author", "");
                        jsonObject.put("author_pic", "");
                        jsonObject.put("update_time", feedItem.optString("publishTime"));

                        jsonObject.put("newest_episode", "");//最新剧集
                        jsonObject.put("all_episode", "");//总剧集

                        jsonObject.put("applet_id","YOUR_WECHAT_APPLET_ID");//微信原生id
                        // The values are joined into the path as is, without URL encoding.
                        String appletPath = "pages/news_detail.html?infoId="+infoId+"&producer="+producer+"&recId="+recId+"&infoType="+infoType+"&title="+apkName;
                        jsonObject.put("applet_path",appletPath);

                        JSONArray pics = new JSONArray();
                        JSONArray thumbnails = feedItem.optJSONArray("thumbnails");
                        // Only thumbnails with a non-empty "url" are kept, in their original
                        // order.
                        if(thumbnails != null) {
                            for(int thu_i =0;thu_i<thumbnails.length(); thu_i++) {
                                JSONObject tempObj = thumbnails.getJSONObject(thu_i);
                                String picUrl = tempObj.optString("url", "");
                                if(!TextUtils.isEmpty(picUrl)){
                                    pics.put(picUrl);
                                }
                            }
                        }
                        jsonObject.put("pics", pics);

                        FeedHelper.FeedItem feed = new FeedHelper.FeedItem(jsonObject.toString());



                        list.add(feed);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches recommendations through a POST request and turns the reply into FeedAdItems with the
     * same type rules as RecommendListLoader.
     */
    class RecommendJsonLoader extends NetDataLoader<FeedAdItem>{
        public RecommendJsonLoader(boolean isCacheEnable) {
            super(isCacheEnable);
        }

        @Override
        public BaseDataLoaderImpl.AdRefreshListener createRefreshListener() {
            return new BaseDataLoaderImpl.AdRefreshListener() {
                @Override
                public void onAdRefresh() {
                    // As in the list loader, refreshes before the adapter exists are dropped.
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public Call<ResponseBody> createCall(int pageNumber, int pageSize) {
            final JSONObject object = new JSONObject();
            try {
                object.put("infoId",infoId);
                object.put("infoType",infoType);
                object.put("category",category);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),object.toString());
            return ApiClient.getInstance().api.postRecommend(requestBody);
        }

        @Override
        public List<FeedAdItem> parseList(JSONObject jsonObject) {
            List<FeedAdItem> topics;
            try {
                topics = new ArrayList<FeedAdItem>();

                List<FeedHelper.FeedItem> list = new ArrayList<FeedHelper.FeedItem>();
                int code = jsonObject.optInt("code");
                if(code!=1){
                    return null;
                }
                JSONObject dataobject = jsonObject.optJSONObject("data");
                JSONArray infos = dataobject.optJSONArray("infos");
                for(int i=0;i<infos.length();i++){
                    JSONObject feedObject = infos.optJSONObject(i);
                    String source = feedObject.toString();
                    FeedHelper.FeedItem feed = new FeedHelper.FeedItem(feedObject.toString(),2);
                    list.add(feed);
                }

                if (list == null || list.size() == 0) {
                    return topics;
                }

                final int size = list.size();

                for (int i = 0; i < size; ++i) {

                    final FeedHelper.FeedItem ifeedItem = list.get(i);
                    int pics_length = ifeedItem.pics == null ? 0 : ifeedItem.pics.size();


                    // From here the layout rules match fetchList's: types 7 or 8 with an author
                    // picture, otherwise 11, 10, 3, 14, 6, 1 or 2, and vertical non-video items
                    // with one or two pictures are left out.
                    if (ifeedItem != null) {
                        ifeedItem.if_back_feed_list = ifBackFeedList;
                    }

                    if(!TextUtils.isEmpty(ifeedItem.authorPic)){
                        if (pics_length != 0&&!ifeedItem.isVideo) {
                            if (pics_length > 1) {
                                topics.add(new FeedAdItem(8, ifeedItem));
                            } else {
                                float width = ifeedItem.getPicWidth(0);
                                float height = ifeedItem.getPicHeight(0);
                                // A zero width or height makes this infinite or NaN, and such
                                // items are sent to type 8 by the check below.
                                float aspectRatio= width / height;
                                if(ifeedItem.getPicWidth(0)!=0&&ifeedItem.getPicHeight(0)!=0&&aspectRatio>=(16.0 / 9.0)){
                                    topics.add(new FeedAdItem(7, ifeedItem));
                                }else{
                                    topics.add(new FeedAdItem(8, ifeedItem));
                                }

                            }
                        } else {
                            topics.add(new FeedAdItem(7, ifeedItem));
                        }
                    }else{
                        if (ifeedItem.items!=null) {
                            topics.add(new FeedAdItem(11, ifeedItem));
                        } else if (ifeedItem.isVertical&&ifeedItem.isVideo) {
                            topics.add(new FeedAdItem(10, ifeedItem));
                        } else {
                            if (pics_length == 0) {
                                topics.add(new FeedAdItem(3, ifeedItem));
                            } else if (ifeedItem.isVideo ) {
                                if(ifeedItem.isLongVideo){
                                    if(ifeedItem.videoPlayTag==1){
                                        topics.add(new FeedAdItem(14, ifeedItem));
                                    }else{
                                        topics.add(new FeedAdItem(6, ifeedItem));
                                    }

                                }else{
                                    topics.add(new FeedAdItem(1, ifeedItem));
                                }

                            } else if (pics_length >= 3) {
                                topics.add(new FeedAdItem(2, ifeedItem));
                            } else if (pics_length < 3 && !ifeedItem.isVertical) {
                                topics.add(new FeedAdItem(1, ifeedItem));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return topics;
        }

        @Override
        public void onError(int resultCode, String desc) {

        }

        @Override
        public void refreshUI(int resultCode, int dataSize, int loadType) {
            // Like the list loader, every result leads to updateAdapter, which first attaches and
            // later redraws the adapter.
            updateAdapter();
        }
    }


    /**
     * The list is redrawn through the loaders' refreshUI, not through these callbacks.
     */
    @Override
    public void loadNormal(boolean isOk, int resultCode, Object contentObject) {

    }

    @Override
    public void loadPullDown(boolean isOk, int resultCode, Object contentObject) {

    }

    @Override
    public void loadPullUp(boolean isOk, int resultCode, Object contentObject) {

    }


}
