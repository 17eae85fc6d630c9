/*
 * Renders a mixed RecyclerView feed in which each LiteMallRecyclerViewData2 entry's view_type
 * picks its layout: 1010 is a live-room card, 1001 is a banner carousel and 1012 is a
 * prefecture-options row. getItemViewType reports the entry's type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills live cards and banners; 1012 rows are shown as
 * inflated. Tapping a live card checks login, player readiness and fast repeat taps, records a
 * click event, then opens the room. Tapping a banner page routes by its target to a web page, a
 * business area, a goods detail screen or a live room. The productName field is shared by the
 * stats map and several launch intents.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.homemall.entity.LiteMallRecyclerViewData2;
import c.l.a.homemall.entity.LiteMallRecyclerViewDataBanner;
import c.l.a.homemall.entity.LitemallLive;
import c.l.a.homemall.ui.activity.BusnessAreaActivity;
import c.l.a.homemall.ui.activity.LiteMallItemDetailActivity2;
import c.l.a.netease.activity.AudienceActivity;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.customviews.CircleImageView;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The raw RecyclerView.Adapter type lets one adapter return three unrelated holder classes;
 * binding casts each holder back by the entry's view_type.
 */
public class LiveHomeAdapter extends RecyclerView.Adapter {

    /**
     * Kept as the reference the caller passed in, so any change to the caller's list becomes this
     * adapter's data.
     */
    private ArrayList<LiteMallRecyclerViewData2> dataList;
    private Context context;
    /**
     * Null until setProductName is called; click listeners read it when the tap happens, not when
     * the row is bound, so a later set still reaches rows already on screen.
     */
    private String productName;

    public LiveHomeAdapter(Context context, ArrayList<LiteMallRecyclerViewData2> dataList){
        this.context = context;
        this.dataList = dataList;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * The viewType codes here must match those returned by getItemViewType and tested in
     * onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1010){
            View view = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_live_type2,parent,false);
            return new LiveViewHolder(view);
        }else if(viewType == 1001){
            View view = LayoutInflater.from(context).inflate(R.layout.litemall_home_banner_type,parent,false);
            return new BannerViewHolder(view);
        }else if(viewType == 1012){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_for_live_prefecture_options,parent,false);
            return new PrefectureViewHolder(view);
        }else{
            return null;
        }
    }

    /**
     * Returns the entry's own view_type code, or 0 when the entry at this position is null.
     */
    @Override
    public int getItemViewType(int position){
        LiteMallRecyclerViewData2 data = dataList.get(position);
        if(data!=null){
            return data.getView_type();
        }else{
            return 0;
        }
    }

    /**
     * Dispatches on the entry's view_type; live entries without a LitemallLive, banner entries
     * without a list, and 1012 entries get no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiteMallRecyclerViewData2 data =  dataList.get(position);
        if(data.getView_type()== 1010){
            // Final because the click listener below captures it.
            final LitemallLive live = data.getLitemallLive();
            if(live!=null){
                LiveViewHolder liveHolder = (LiveViewHolder) holder;
                ImageLoader2.loadImageWithRadius(liveHolder.liveCover,live.getCover_image(),16, R.drawable.ic_default_image);
                // The avatar gets a white ring whose width comes from the button_cornerradius
                // dimension.
                liveHolder.masterHead.setBorderColor(Color.parseColor("#ffffff"));
                liveHolder.masterHead.setBorderWidth((int) context.getResources().getDimension(R.dimen.button_cornerradius));
                ImageLoader2.loadImage(liveHolder.masterHead,live.getAvatar_image(), R.drawable.is_login);
                // findViewById returns null when the inflated layout has no master_username view,
                // so the nick name is set only when that view exists.
                if(liveHolder.masterName!=null){
                    liveHolder.masterName.setText(live.getNick_name());
                }
                // A new listener is set on every bind, replacing the one from the holder's
                // previous row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in this order: login, then player SDK readiness, then the
                        // fast-click guard, then stats, then launch; a guest is only sent to the
                        // login screen.
                        if(UserManager.getInstance().isLoggedIn()){
                            if (NELivePlayer.isDynamicLoadReady()) {
                                if (CommonUtils.isFastClick()){
                                    return;
                                }
                                // The event carries the room id, name, goods type and trace id,
                                // plus the adapter's productName and a fixed product_version.
                                HashMap maps = StatParamsBuilder.buildStatParams(null, "p_coinmall", null, null, null);
                                maps.put("room_id", "" + live.get_id());
                                maps.put("room_name", live.getName());
                                maps.put("room_goods_type", live.getType());
                                maps.put("rec_trace_id", live.getRec_trace_id());
                                maps.put("product_name",productName);
                                maps.put("product_version", "3.9");
                                EventTracker.onEvent("u_live_room_click", maps, false);
                                // When the live-mall route is available it takes the tap, and the
                                // return stops AudienceActivity from also being opened.
                                if (LiveMallLauncher.isLiveMallAvailable()) {
                                    LiveMallLauncher.launchLiveRoom(context, live.getBroad_cast_room_id(), live.getBroad_cast_url());
                                    return;
                                }

                                // Fallback player screen; the room id is passed as a String and
                                // the pull URL as "pullUrl".
                                Intent intent = new Intent(context, AudienceActivity.class);
                                intent.putExtra("_id", String.valueOf(live.getBroad_cast_room_id()));
                                intent.putExtra("pullUrl", live.getBroad_cast_url());
                                intent.putExtra("type", live.getType());
                                intent.putExtra("name", live.getName());
                                intent.putExtra("rec_trace_id", live.getRec_trace_id());
                                intent.putExtra("rr_mark", live.getMark());
                                intent.putExtra("rr_sid", live.getRr_sid());
                                intent.putExtra("product_name",productName);
                                context.startActivity(intent);
                            } else {
                                // Shown while the dynamically loaded player is not ready; nothing
                                // is opened.
                                ToastUtils.showToast(context, "正在配置信息,请稍等", Toast.LENGTH_SHORT);
                            }

                        }else{
                            Intent loginIntent = new Intent(context, AppBoxLoginActivity.class);
                            context.startActivity(loginIntent);
                        }
                    }
                });
                // Prefixes the amount with a plus sign, e.g. a flash amount of 5 shows as "+5".
                liveHolder.flashAmount.setText("+"+live.getFlash_amount());
                liveHolder.chatroomName.setText(live.getName());
                liveHolder.chatroomStatus.setText(live.getStatus_desc());
                liveHolder.chatroomOnline.setText(live.getOnline_count());
                // The corner icon is hidden with GONE when there is no URL, so a recycled card
                // does not keep the icon of its previous row.
                if(StringUtils.isNotEmpty(live.getCorner_icon_url())){
                    ImageLoader2.loadImage(liveHolder.cornerIcon,live.getCorner_icon_url(), R.drawable.ic_default_image);
                    liveHolder.cornerIcon.setVisibility(View.VISIBLE);
                }else{
                    liveHolder.cornerIcon.setVisibility(View.GONE);
                }
                // This text replaces the raw count set a few lines above: the formatted count
                // followed by "观看".
                liveHolder.chatroomOnline.setText(CommonUtils.formatCount(live.getOnline_count())+ "观看");
            }
        }else if(data.getView_type() == 1001){
            // Banner rows: each non-null banner becomes one carousel page.
            final ArrayList<LiteMallRecyclerViewDataBanner> bannerList = data.getBannerList();
            BannerViewHolder bannerHolder = (BannerViewHolder)holder;
            if(bannerList!=null){
                final ArrayList<String> bannerPic = new ArrayList<>();
                final ArrayList<LiteMallRecyclerViewDataBanner> shownBanners = new ArrayList<>();
                if(bannerList!=null){
                    // bannerPic and shownBanners gain items together and skip the same null
                    // entries, so page i always maps to shownBanners.get(i); e.g. [A, null, B]
                    // gives pages [A.url, B.url] and page 1 opens B.
                    for(int bi = 0; bi<bannerList.size(); bi++){
                        LiteMallRecyclerViewDataBanner banner = bannerList.get(bi);
                        if(banner!=null){
                            //抓取url
                            String url = banner.getUrl();
                            bannerPic.add(url);
                            shownBanners.add(banner);
                        }
                    }
                    bannerHolder.banner.setVisibility(View.VISIBLE);
                    // Taps are handled per page by the listener below, so the row itself has no
                    // click handler.
                    bannerHolder.itemView.setOnClickListener(null);
                    BannerManager.setupBannerIndicator(bannerHolder.banner,bannerPic, R.drawable.dot_ffffff_5dp, R.drawable.dot_f2465d_5dp,20,0);
                    //设置滚动页面的点击事件
                    bannerHolder.banner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
                        @Override
                        public void onPageClick(View view, int position) {
                            // The page position indexes the non-null banners that were shown.
                            LiteMallRecyclerViewDataBanner bannerItem = shownBanners.get(position);
                            // Only "h5" and "native" targets act; any other target_type makes the
                            // tap do nothing.
                            String banner_type = bannerItem.getTarget_type();
                            if(StringUtils.equals("h5",banner_type)){
                                String webUrl = bannerItem.getTarget();
                                Intent webViewIntent = new Intent(context, X5WebViewActivity.class);
                                // The web page gets the device id and the current user id appended
                                // as query parameters before it is opened.
                                String fullUrl = UrlParamBuilder.appendParam(webUrl, "device_id", GlobalConfig.getInstance().getDeviceId());
                                fullUrl = UrlParamBuilder.appendParam(fullUrl, "user_id", UserManager.getInstance().getUserId());
                                webViewIntent.putExtra("url",fullUrl);
                                context.startActivity(webViewIntent);
                            }else if(StringUtils.equals("native",banner_type)){
                                String innerType = bannerItem.getTarget();
                                // A prefecture banner passes its whole extra_info map as "params"
                                // and takes its title from the map's prefecture_name.
                                if(StringUtils.equals("prefecture",innerType)){
                                    if (CommonUtils.isFastClick())
                                        return;
                                    Intent godswaraIntent = new Intent(context, BusnessAreaActivity.class);
                                    godswaraIntent.putExtra("params", bannerItem.getExtra_info());
                                    if(bannerItem.getExtra_info()!=null){
                                        HashMap<String, Object> map = bannerItem.getExtra_info();
                                        String title = (String)map.get("prefecture_name");
                                        godswaraIntent.putExtra("title",title);
                                    }
                                    godswaraIntent.putExtra("product_name",bannerItem.getProduct_name());
                                    context.startActivity(godswaraIntent);
                                }else if(StringUtils.equals("goods_detail",innerType)){
                                    if (CommonUtils.isFastClick())
                                        return;
                                    Intent detailIntent = new Intent(context, LiteMallItemDetailActivity2.class);
                                    HashMap<String, Object> map = bannerItem.getExtra_info();
                                    if(map!=null){
                                        String id = (String) map.get("_id");
                                        String name = (String) map.get("name");
                                        String trace_id = bannerItem.getTrace_id();
                                        String couponDiscont = (String) map.get("coupon_discount");
                                        // This local productName, the banner's own, hides the
                                        // adapter field inside this branch only.
                                        String productName = bannerItem.getProduct_name();
                                        detailIntent.putExtra("id", id);
                                        detailIntent.putExtra("name", name);
                                        detailIntent.putExtra("is_lite_mall_page", true);
                                        detailIntent.putExtra("rec_trace_id", trace_id);
                                        detailIntent.putExtra("product_name",productName);
                                        context.startActivity(detailIntent);
                                    }
                                }else if(StringUtils.equals("broadcast_room",innerType)){
                                    if (CommonUtils.isFastClick())
                                        return;
                                    HashMap<String, Object> map = bannerItem.getExtra_info();
                                    if(map!=null){
                                       String roomId =  (String)map.get("broadcast_room_id");
                                        String roomInfo = (String) map.get("broadcast_room_info");
                                        try {
                                            JSONObject object = new JSONObject(roomInfo);
                                            String broadCastUrl = object.optString("broad_cast_url");
                                            String type = object.optString("type");
                                            String name = object.optString("name");
                                            if (LiveMallLauncher.isLiveMallAvailable()) {
                                                // Integer.parseInt needs roomId to be a decimal
                                                // integer string; a null roomId launches nothing,
                                                // and the return skips the fallback screen either
                                                // way.
                                                if (roomId!=null) {
                                                    LiveMallLauncher.launchLiveRoom(context, Integer.parseInt(roomId), broadCastUrl);
                                                }
                                                return;
                                            }

                                            Intent intent = new Intent(context, AudienceActivity.class);
                                            intent.putExtra("_id", String.valueOf(roomId));
                                            intent.putExtra("pullUrl", broadCastUrl);
                                            intent.putExtra("type", type);
                                            intent.putExtra("name", name);
                                            // Here productName is the adapter field, unlike in the
                                            // goods_detail branch.
                                            intent.putExtra("product_name",productName);
                                            context.startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }
                        }
                    });
                    // Pages are loaded after the indicator and click listener are set up, then
                    // autoplay starts; any exception from start is swallowed so binding still
                    // finishes.
                    BannerManager.setupBannerView(bannerHolder.banner,bannerPic);
                    try{
                        bannerHolder.banner.start();
                    }catch (Exception e){
                    }

                }
            }
        }

    }

    /**
     * A null list shows as an empty feed.
     */
    @Override
    public int getItemCount() {
        return dataList == null?0:dataList.size();
    }


    /**
     * Looks up every view once per inflated card so binding does not repeat findViewById.
     */
    class LiveViewHolder extends RecyclerView.ViewHolder{

        ImageView liveCover;
        ImageView cornerIcon;
        CircleImageView masterHead;
        TextView masterName;
        TextView awardDesc;
        TextView flashAmount;
        TextView chatroomName;
        TextView chatroomStatus;
        TextView chatroomOnline;
        LinearLayout moveContainer;

        public LiveViewHolder(View itemView){
            super(itemView);
            liveCover = (ImageView)itemView.findViewById(R.id.live_cover);
            cornerIcon = (ImageView)itemView.findViewById(R.id.corner_icon);
            masterHead = (CircleImageView)itemView.findViewById(R.id.master_head);
            masterName = (TextView)itemView.findViewById(R.id.master_username);
            awardDesc = (TextView)itemView.findViewById(R.id.award_desc_tv);
            flashAmount = (TextView)itemView.findViewById(R.id.flash_amount_tv);
            chatroomName = (TextView)itemView.findViewById(R.id.chatroom_name);
            chatroomStatus = (TextView)itemView.findViewById(R.id.chatroom_status);
            chatroomOnline = (TextView)itemView.findViewById(R.id.chatroom_online);
            moveContainer = (LinearLayout)itemView.findViewById(R.id.live_move_container);
        }
    }


    /**
     * Holds the carousel that the banner branch fills with pages and a page click listener.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder{

        MZBannerView banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = (MZBannerView)itemView.findViewById(R.id.banner);
        }
    }


    /**
     * Keeps no view references, since binding does nothing for 1012 rows.
     */
    class PrefectureViewHolder extends RecyclerView.ViewHolder{
        public PrefectureViewHolder(View itemView) {
            super(itemView);
        }
    }

}
