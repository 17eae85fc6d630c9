/*
 * Turns a list of LiteMallRecyclerViewData2 rows into the mall home screen. Each row's view type
 * picks one of seven layouts and holder classes in createHolder, and bindHolder passes the row to
 * that holder's setUpView. The holders fill banners, a category grid, live-room cards, broadcast
 * cards, goods cards and ad slots. Their click handlers mostly check login, drop rapid repeat taps
 * with CommonUtils.isFastClick, log an EventTracker event and then start an activity. All holders
 * share the adapter's context, and goods clicks also go through sendGoodsClickBroadcast, which
 * updates goodsClicked.
 */
package IxdaLor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.homemall.entity.AreaClassify;
import c.l.a.homemall.entity.BroadCastCard;
import c.l.a.homemall.entity.LiteMallGoods;
import c.l.a.homemall.entity.LiteMallRecyclerViewData2;
import c.l.a.homemall.entity.LitemallLive;
import c.l.a.homemall.ui.activity.BusnessAreaActivity;
import c.l.a.homemall.ui.activity.LiteMallItemDetailActivity2;
import c.l.a.homemall.ui.activity.LivePrefectureActivity;
import c.l.a.mall.ui.activity.LiteMallRechargeActivity;
import c.l.a.mall.util.LiteMallImageLoader;
import c.l.a.netease.activity.AudienceActivity;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.customviews.CircleImageView;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter whose rows come from dataList (set through setItems), with one inner BaseViewHolder
 * subclass per supported view type.
 */
public class HomeMallAdapter extends BaseListAdapter {

    /**
     * Holds the argument of the most recent sendGoodsClickBroadcast call; the broadcast itself
     * does not carry this value.
     */
    private boolean goodsClicked = false;   //商品点击事件标志
    /**
     * Used by every inner holder to inflate layouts, read resources and assets, and start
     * activities.
     */
    private Context context;
    /**
     * Replaced with a new ClassifyAdapter2 each time any ClassifyHolder binds, so it refers only
     * to the grid bound most recently.
     */
    private ClassifyAdapter2 classifyAdapter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only builds BaseViewHolder subclasses; it returns
        // null for an unknown view type, and that null is handed back to RecyclerView unchanged.
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Keeps its own reference to the context so the inner holder classes can use it directly.
     */
    public HomeMallAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item diffing; passing null makes
     * getItemCount report 0.
     */
    public void setItems(ArrayList<LiteMallRecyclerViewData2> items) {
        this.dataList = items;
        notifyDataSetChanged();
    }

    /**
     * Maps view-type codes to layouts: 1001 banner, 1004 category grid, 1010 live card, 1013 last
     * live card, 1005 hot goods, 1006 ad, 1011 broadcast card; any other code returns null.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int typeView) {

        if (typeView == 1001) {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_banner_type2, parent, false);
            return new BannerHolder(itemView);
        } else if (typeView == 1004) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_classify_type2, parent, false);
            return new ClassifyHolder(itemView);
        } else if (typeView == 1010) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_live_type2, parent, false);
            return new LiveHolder(itemView);
        } else if (typeView == 1013) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_live_last_type, parent, false);
            return new LastLiveHolder(itemView);
        } else if (typeView == 1005) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_hot_type2, parent, false);
            return new HotGoodsHolder(itemView);
        } else if (typeView == 1006) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_ad_type, parent, false);
            return new AdHolder(itemView);
        } else if (typeView == 1011) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_boardcast_card, parent, false);
            return new BroadcastCardHolder(itemView);
        }
        return null;
    }

    /**
     * Rows that are not LiteMallRecyclerViewData2 are skipped, so the holder keeps whatever it
     * showed for its previous row.
     */
    public void bindHolder(BaseViewHolder holder, int i) {
        Object item = getItem(i);
        if (item instanceof LiteMallRecyclerViewData2) {
            LiteMallRecyclerViewData2 data = (LiteMallRecyclerViewData2) item;
            // Writes the current adapter index into the row object before binding, e.g. the row at
            // index 3 gets position 3; it is rewritten on every bind, so it follows list resets.
            data.position = i;
            holder.setUpView(data, i, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every element of dataList must be a LiteMallRecyclerViewData2, or this cast throws; the
        // returned code then selects the layout in createHolder.
        return ((LiteMallRecyclerViewData2) dataList.get(position)).getView_type();
    }


    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Sends an action-only "action_click_goods" intent through LocalBroadcastManager on the host
     * application context, so only receivers registered in this process see it.
     */
    public void sendGoodsClickBroadcast(boolean goodsClicked) {
        this.goodsClicked = goodsClicked;
        Intent intent = new Intent();
        intent.setAction("action_click_goods");
        LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(intent);
    }

    /**
     * Shows the row's AreaClassify list as a nested grid inside one list row.
     */
    class ClassifyHolder extends BaseViewHolder {
        RecyclerView recyclerView;

        public ClassifyHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }

        @Override
        public void setUpView(Object item, int position, RecyclerView.Adapter adapter) {
            LiteMallRecyclerViewData2 data = (LiteMallRecyclerViewData2) item;
            bindData(data, position, adapter);
        }

        public void bindData(LiteMallRecyclerViewData2 data, final int position, RecyclerView.Adapter adapter) {
            final ArrayList<AreaClassify> items =data.getClassifyList();
            // A fresh adapter is built on every bind and also stored in the shared classifyAdapter
            // field.
            classifyAdapter = new ClassifyAdapter2(context,items);
            // Five columns per grid row, so 12 categories lay out as rows of 5, 5 and 2.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 5);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(classifyAdapter);
        }
    }

    /**
     * Top banner row, holding the carousel, note and balance texts, an ad image and a recharge
     * button.
     */
    class BannerHolder extends BaseViewHolder {
        Banner banner;
        TextView noteTv1;
        TextView noteTv2;
        TextView myBalanceTv;
        /*广告区*/
        ImageView adIv;
        RelativeLayout gotoRecharge;

        public BannerHolder(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
            noteTv1 = (TextView) itemView.findViewById(R.id.note_tv1);
            noteTv2 = (TextView) itemView.findViewById(R.id.note_tv2);
            myBalanceTv = (TextView) itemView.findViewById(R.id.my_balance_tv);

            adIv = (ImageView) itemView.findViewById(R.id.ad_iv);
            gotoRecharge = (RelativeLayout) itemView.findViewById(R.id.goto_recharge);
        }

        @Override
        public void setUpView(Object item, int position, RecyclerView.Adapter adapter) {
            BannerData data = (BannerData) item;
            bindData(data, position, adapter);
        }

        /**
         * Builds two parallel lists, image URLs and their items, skipping null entries so a
         * carousel index always maps back to the item whose image was shown. For example, [A,
         * null, B] gives URLs [A, B], and a click at index 1 opens B.
         */
        public void bindData(final BannerData bannerData, final int position, RecyclerView.Adapter adapter) {
            final ArrayList<BannerItem> banners = bannerData.getItems();
            final ArrayList<String> list1 = new ArrayList<>();
            final ArrayList<BannerItem> shownItems = new ArrayList<>();
            if (banners != null) {
                for (int i = 0; i < banners.size(); i++) {
                    BannerItem item = banners.get(i);
                    if (item != null) {
                        list1.add(item.getImageUrl());
                        shownItems.add(item);
                    }
                }
                // Visibility, carousel setup and the recharge listener are applied only when the
                // item list is non-null; otherwise the recycled view keeps its earlier state.
                banner.setVisibility(View.VISIBLE);
                // Clears any row-level click listener, so taps are handled only by the banner
                // listener and the recharge button.
                itemView.setOnClickListener(null);
                /*初始化banner预定义*/
                banner.setImageLoader(new LiteMallImageLoader());
                banner.setImages(list1);
                banner.isAutoPlay(true);
                // Slides advance every 3000 ms while autoplay is on.
                banner.setDelayTime(3000);
                banner.setIndicatorGravity(6);
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // The index is into shownItems, which lines up with list1 because both
                        // were filled in the same loop.
                        String url = shownItems.get(position).getUrl();
                        // A banner without a URL does nothing when tapped.
                        if (url == null) {
                            return;
                        }
                        // Any URL starting with "http", including https, opens in the in-app web
                        // view; anything else is parsed as an intent URI.
                        if (url.startsWith("http")) {
                            X5WebViewActivity.startWebViewActivity(context, url);
                        } else {
                            /*配置处理跳转问题*/
                            try {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                // Adds the BROWSABLE category and clears the component, the
                                // selector and every URI-grant flag. The parsed intent is then
                                // resolved only by implicit matching against activities that
                                // accept browsable links, and it cannot hand out URI permissions.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                context.startActivity(intent);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Any exception from starting the carousel is swallowed, so a failing banner does
                // not stop the row from binding.
                try {
                    banner.start();
                } catch (Exception e) {

                }
                gotoRecharge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, LiteMallRechargeActivity.class));
                    }
                });
            }
        }
    }

    /**
     * Card for one live room, showing cover, host avatar and name, reward amount, status, viewer
     * count and an optional "more" link.
     */
    class LiveHolder extends BaseViewHolder {
        ImageView liveCover;
        CircleImageView masterHead;
        TextView masterName;
        TextView awardDesc;
        TextView flashAmount;
        TextView chatroomName;
        TextView chatroomStatus;
        TextView chatroomOnline;
        LinearLayout liveMoveContainer;
        ImageView cornerIcon;
        public LiveHolder(View itemView) {
            super(itemView);
            liveCover = (ImageView) itemView.findViewById(R.id.live_cover);
            masterHead = (CircleImageView) itemView.findViewById(R.id.master_head);
            masterName = (TextView) itemView.findViewById(R.id.master_username);
            awardDesc = (TextView) itemView.findViewById(R.id.award_desc_tv);
            flashAmount = (TextView) itemView.findViewById(R.id.flash_amount_tv);
            chatroomName = (TextView) itemView.findViewById(R.id.chatroom_name);
            chatroomStatus = (TextView) itemView.findViewById(R.id.chatroom_status);
            chatroomOnline = (TextView) itemView.findViewById(R.id.chatroom_online);
            liveMoveContainer = (LinearLayout) itemView.findViewById(R.id.live_move_container);
            cornerIcon = (ImageView) itemView.findViewById(R.id.corner_icon);
        }


        @Override
        public void setUpView(Object item, int position, RecyclerView.Adapter adapter) {
            LiteMallRecyclerViewData2 data = (LiteMallRecyclerViewData2) item;
            bindData(data, position, adapter);
        }

        public void bindData(final LiteMallRecyclerViewData2 data, final int position, RecyclerView.Adapter adapter) {
            final LitemallLive live = data.getLitemallLive();
            if (live != null) {
                // Cover image with ic_default_image as the placeholder and fallback.
                ImageLoader2.loadImage(liveCover, live.getCover_image(), 16, R.drawable.ic_default_image);
                masterHead.setBorderColor(Color.parseColor("#ffffff"));
                // The border width comes from a dimension resource, and the int cast drops its
                // fractional pixels.
                masterHead.setBorderWidth((int) context.getResources().getDimension(R.dimen.button_cornerradius));
                // The corner icon is shown only for a non-blank URL and is hidden explicitly
                // otherwise, so a recycled card does not keep the previous room's icon.
                if(StringUtils.isNotBlank(live.getCorner_icon_url())){
                    ImageLoader2.loadImage(cornerIcon, live.getCorner_icon_url(), R.drawable.ic_default_image);
                    cornerIcon.setVisibility(View.VISIBLE);
                }else{
                    cornerIcon.setVisibility(View.GONE);
                }
                ImageLoader2.loadImage(masterHead, live.getAvatar_image(), R.drawable.is_login);
                // Null-checked because the layout may not contain a master_username view.
                if (masterName != null) {
                    masterName.setText(live.getNick_name());
                }
                // Tap order: a logged-out user goes to login; if the player's dynamic load is not
                // ready, a wait toast appears; a rapid repeat tap is dropped. Otherwise the click
                // is logged and the room opens, through LiveMallLauncher when available and
                // AudienceActivity when not.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserManager.getInstance().isLogin()) {
                            boolean ready = NELivePlayer.isDynamicLoadReady();
                            if (ready) {
                                if (CommonUtils.isFastClick()) {
                                    return;
                                }
                                HashMap parameters = StatParamsBuilder.buildStatParams(null, "p_coinmall", null, null, null);
                                // The room id is logged as a string by concatenating it with an
                                // empty string.
                                parameters.put("room_id", live.get_id() + "");
                                parameters.put("room_name", live.getName());
                                parameters.put("room_goods_type", live.getType());
                                parameters.put("rec_trace_id", data.trace_id);
                                parameters.put("rr_mark", live.getMark());
                                parameters.put("rr_sid", live.getRr_sid());
                                parameters.put("product_name", data.getProduct_name());
                                parameters.put("product_version", "3.9");

                                EventTracker.onEvent("u_live_room_click", parameters, false);

                                // The event is already logged by this point, so both launch paths
                                // record the click; AudienceActivity starts only when
                                // LiveMallLauncher is unavailable.
                                if (LiveMallLauncher.isLiveMallAvailable()) {
                                    LiveMallLauncher.launchLiveRoom(context, live.getBroad_cast_room_id(), live.getBroad_cast_url());
                                    return;
                                }

                                Intent intent = new Intent(context, AudienceActivity.class);
                                // The broadcast room id, not the item's _id, is passed under the
                                // "_id" extra as a string.
                                intent.putExtra("_id", "" + live.getBroad_cast_room_id());
                                intent.putExtra("pullUrl", live.getBroad_cast_url());
                                intent.putExtra("type", live.getType());
                                intent.putExtra("name", live.getName());
                                intent.putExtra("rec_trace_id", data.trace_id);
                                intent.putExtra("rr_mark", live.getMark());
                                intent.putExtra("rr_sid", live.getRr_sid());
                                intent.putExtra("product_name", data.getProduct_name());
                                context.startActivity(intent);
                            } else {
                                // Shown when the player is not ready yet; the tap does nothing
                                // else.
                                ToastUtils.show(context, "正在配置信息,请稍等", Toast.LENGTH_SHORT);
                            }

                        } else {
                            Intent intent = new Intent(context, AppBoxLoginActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });

                flashAmount.setText("+" + live.getFlash_amount());
                chatroomName.setText(live.getName());
                chatroomStatus.setText(live.getStatus_desc());
                // Viewer count is formatted by CommonUtils.formatCount and followed by the "观看"
                // suffix.
                chatroomOnline.setText(CommonUtils.formatCount(live.getOnline_count())+"观看");

                // Hidden first, then shown only when has_more is 1 and an AreaClassify is present,
                // so a recycled card never keeps a stale "more" link.
                liveMoveContainer.setVisibility(View.GONE);
                if (live.getHas_more() == 1) {
                    final AreaClassify areaClassify=live.getAreaClassify();
                    if(areaClassify!=null){
                        liveMoveContainer.setVisibility(View.VISIBLE);
                        liveMoveContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only a logged-in user with target_type "native" and target
                                // "live_prefecture" opens LivePrefectureActivity; every other
                                // target or type is ignored, and a logged-out user is sent to
                                // login.
                                String target = areaClassify.getTarget();
                                String targetType = areaClassify.getTarget_type();
                                if (UserManager.getInstance().isLogin()){
                                        if (StringUtils.isEqual("native", targetType)) {
                                            if(StringUtils.isEqual("live_prefecture", target)){
                                                if (CommonUtils.isFastClick()) {
                                                    return;
                                                }

                                                // Clears the corner description on the shared
                                                // AreaClassify object itself, so it stays empty for
                                                // any later use of that object.
                                                areaClassify.setCorner_desc("");
                                                Intent intent = new Intent(context, LivePrefectureActivity.class);
                                                intent.putExtra("product_name", areaClassify.getProduct_name());
                                                context.startActivity(intent);
                                            }
                                        }
                                }else{
                                    context.startActivity(AppBoxLoginActivity.newIntent(context));
                                }
                            }
                        });
                    }
                } else {
                    liveMoveContainer.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Same binding as LiveHolder on a different layout. Its "more" link differs: it may open this
     * card's own live room through LiveMallLauncher, and it passes rec_trace_id to
     * LivePrefectureActivity.
     */
    class LastLiveHolder extends BaseViewHolder {
        ImageView liveCover;
        CircleImageView masterHead;
        TextView masterName;
        TextView awardDesc;
        TextView flashAmount;
        TextView chatroomName;
        TextView chatroomStatus;
        TextView chatroomOnline;
        LinearLayout liveMoveContainer;
        ImageView cornerIcon;

        public LastLiveHolder(View itemView) {
            super(itemView);
            liveCover = (ImageView) itemView.findViewById(R.id.live_cover);
            masterHead = (CircleImageView) itemView.findViewById(R.id.master_head);
            masterName = (TextView) itemView.findViewById(R.id.master_username);
            awardDesc = (TextView) itemView.findViewById(R.id.award_desc_tv);
            flashAmount = (TextView) itemView.findViewById(R.id.flash_amount_tv);
            chatroomName = (TextView) itemView.findViewById(R.id.chatroom_name);
            chatroomStatus = (TextView) itemView.findViewById(R.id.chatroom_status);
            chatroomOnline = (TextView) itemView.findViewById(R.id.chatroom_online);
            liveMoveContainer = (LinearLayout) itemView.findViewById(R.id.live_move_container);
            cornerIcon = (ImageView) itemView.findViewById(R.id.corner_icon);
        }


        @Override
        public void setUpView(Object item, int position, RecyclerView.Adapter adapter) {
            LiteMallRecyclerViewData2 data = (LiteMallRecyclerViewData2) item;
            bindData(data, position, adapter);
        }

        public void bindData(final LiteMallRecyclerViewData2 data, final int position, RecyclerView.Adapter adapter) {

            final LitemallLive live = data.getLitemallLive();
            if (live != null) {
                ImageLoader2.loadImage(liveCover, live.getCover_image(), 16, R.drawable.ic_default_image);
                if(StringUtils.isNotBlank(live.getCorner_icon_url())){
                    ImageLoader2.loadImage(cornerIcon, live.getCorner_icon_url(), R.drawable.ic_default_image);
                    cornerIcon.setVisibility(View.VISIBLE);
                }else{
                    cornerIcon.setVisibility(View.GONE);
                }
                // Border setup runs after the corner icon here, but the order has no effect
                // because they touch different views.
                masterHead.setBorderColor(Color.parseColor("#ffffff"));
                masterHead.setBorderWidth((int) context.getResources().getDimension(R.dimen.button_cornerradius));
                ImageLoader2.loadImage(masterHead, live.getAvatar_image(), R.drawable.is_login);
                if (masterName != null) {
                    masterName.setText(live.getNick_name());
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same login, player-ready, fast-click, logging and launch sequence as the
                        // LiveHolder card tap.
                        if (UserManager.getInstance().isLogin()) {
                            boolean ready = NELivePlayer.isDynamicLoadReady();
                            if (ready) {
                                if (CommonUtils.isFastClick()) {
                                    return;
                                }
                                HashMap parameters = StatParamsBuilder.buildStatParams(null, "p_coinmall", null, null, null);
                                parameters.put("room_id", live.get_id() + "");
                                parameters.put("room_name", live.getName());
                                parameters.put("room_goods_type", live.getType());
                                parameters.put("rec_trace_id", data.trace_id);
                                parameters.put("rr_mark", live.getMark());
                                parameters.put("rr_sid", live.getRr_sid());
                                parameters.put("product_name", data.getProduct_name());
                                parameters.put("product_version", "3.9");

                                EventTracker.onEvent("u_live_room_click", parameters, false);

                                if (LiveMallLauncher.isLiveMallAvailable()) {
                                    LiveMallLauncher.launchLiveRoom(context, live.getBroad_cast_room_id(), live.getBroad_cast_url());
                                    return;
                                }

                                Intent intent = new Intent(context, AudienceActivity.class);
                                intent.putExtra("_id", "" + live.getBroad_cast_room_id());
                                intent.putExtra("pullUrl", live.getBroad_cast_url());
                                intent.putExtra("type", live.getType());
                                intent.putExtra("name", live.getName());
                                intent.putExtra("rec_trace_id", data.trace_id);
                                intent.putExtra("rr_mark", live.getMark());
                                intent.putExtra("rr_sid", live.getRr_sid());
                                intent.putExtra("product_name", data.getProduct_name());
                                context.startActivity(intent);
                            } else {
                                ToastUtils.show(context, "正在配置信息,请稍等", Toast.LENGTH_SHORT);
                            }

                        } else {
                            Intent intent = new Intent(context, AppBoxLoginActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });

                flashAmount.setText("+" + live.getFlash_amount());
                chatroomName.setText(live.getName());
                chatroomStatus.setText(live.getStatus_desc());
                chatroomOnline.setText(CommonUtils.formatCount(live.getOnline_count())+"观看");

                // Same visibility rule as LiveHolder: shown only when has_more is 1 and an
                // AreaClassify exists.
                liveMoveContainer.setVisibility(View.GONE);
                if (live.getHas_more() == 1) {
                    final AreaClassify areaClassify=live.getAreaClassify();
                    if(areaClassify!=null){
                        liveMoveContainer.setVisibility(View.VISIBLE);
                        liveMoveContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String target = areaClassify.getTarget();
                                String targetType = areaClassify.getTarget_type();
                                if (UserManager.getInstance().isLogin()){
                                    if (StringUtils.isEqual("native", targetType)) {
                                        if(StringUtils.isEqual("live_prefecture", target)) {
                                            if (CommonUtils.isFastClick()) {
                                                return;
                                            }
                                            // When LiveMallLauncher is available, it opens this
                                            // card's live room instead of the prefecture screen,
                                            // and the corner description is left unchanged.
                                            if(LiveMallLauncher.isLiveMallAvailable()){
                                                LiveMallLauncher.launchLiveRoom(context, live.getBroad_cast_room_id(), live.getBroad_cast_url());
                                                return ;
                                            }
                                            areaClassify.setCorner_desc("");
                                            Intent intent = new Intent(context, LivePrefectureActivity.class);
                                            intent.putExtra("product_name",areaClassify.getProduct_name() );
                                            // Carries the row's trace id to the prefecture screen,
                                            // which the LiveHolder version does not pass.
                                            intent.putExtra("rec_trace_id", data.trace_id);
                                            context.startActivity(intent);
                                        }
                                    }
                                }else{
                                    context.startActivity(AppBoxLoginActivity.newIntent(context));
                                }
                            }
                        });
                    }
                } else {
                    liveMoveContainer.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Card that opens a business area or a web page, showing cover, reward amount, name and award
     * description.
     */
    class BroadcastCardHolder extends BaseViewHolder {
        TextView flashAmount;
        TextView boardcastCardTv;
        ImageView boardcastCardIv;
        TextView awardDesc;

        public BroadcastCardHolder(View itemView) {
            super(itemView);
            flashAmount = (TextView) itemView.findViewById(R.id.flash_amount_tv);
            boardcastCardTv = (TextView) itemView.findViewById(R.id.boardcast_card_tv);
            boardcastCardIv = (ImageView) itemView.findViewById(R.id.boardcast_card_iv);
            awardDesc = (TextView) itemView.findViewById(R.id.award_desc_tv);

        }


        @Override
        public void setUpView(Object item, int position, RecyclerView.Adapter adapter) {
            LiteMallRecyclerViewData2 data = (LiteMallRecyclerViewData2) item;
            bindData(data, position, adapter);
        }

        public void bindData(final LiteMallRecyclerViewData2 data, final int position, RecyclerView.Adapter adapter) {
            final BroadCastCard card = data.getCastCard();
            // A missing card returns early, so the row keeps the texts and click listener from its
            // previous bind.
            if (card == null) {
                return;
            }
            ImageLoader2.loadImage(boardcastCardIv, card.getCover_image(), 16,  R.drawable.ic_default_image);
            // Each text view is null-checked because the layout may leave some of them out.
            if (flashAmount != null) {
                flashAmount.setText(String.valueOf("+" + card.getFlash_amount()));
            }
            if (boardcastCardTv != null) {
                // A blank name leaves the previous text in place rather than clearing it.
                if (StringUtils.isNotBlank(card.getName())) {
                    boardcastCardTv.setText(card.getName());
                }
            }
            if (awardDesc != null) {
                awardDesc.setText(card.getAward_desc());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-out user goes to login. "native" is debounced, logged, opens
                    // BusnessAreaActivity and then sends the goods-click broadcast. "h5" opens
                    // target as a URL with no debounce or logging, and any other type does
                    // nothing.
                    String target = card.getTarget();
                    String targetType = card.getTarget_type();
                    if (UserManager.getInstance().isLogin()) {
                        if (StringUtils.isEqual("native", targetType)) {
                            if (CommonUtils.isFastClick()) {
                                return;
                            }
                            HashMap parameters = StatParamsBuilder.buildStatParams(null, "p_coinmall", null, null, null);
                            parameters.put("room_id", card.get_id() + "");
                            parameters.put("room_name", card.getName());
                            parameters.put("room_goods_type", card.getType());
                            parameters.put("rec_trace_id", data.trace_id);
                            parameters.put("product_name", card.getProduct_name());
                            parameters.put("product_version", "3.9");
                            EventTracker.onEvent("u_live_room_click", parameters, false);
                            Intent intent = new Intent(context, BusnessAreaActivity.class);
                            intent.putExtra("product_name", card.getProduct_name());
                            // The card's extra info is passed through to BusnessAreaActivity as
                            // "params", and "from" marks the broadcast card as the source.
                            intent.putExtra("params", card.getExtra_info());
                            intent.putExtra("title", card.getName());
                            intent.putExtra("from", "boardcast_card");
                            intent.putExtra("product_name", card.getProduct_name());
                            context.startActivity(intent);
                            // Sent after the activity start is requested, so local receivers learn
                            // of the click whichever screen opens.
                            sendGoodsClickBroadcast(true);

                        } else if (StringUtils.isEqual("h5", targetType)) {
                            X5WebViewActivity.startWebViewActivity(context, target);
                        }
                    } else {
                        context.startActivity(AppBoxLoginActivity.newIntent(context));
                    }
                }
            });
        }
    }

    /**
     * Goods card showing image, name, list price, group price, coupon amount and an optional
     * review-rebate label.
     */
    class HotGoodsHolder extends BaseViewHolder {
        ImageView image;
        TextView title;
        TextView soldNumber;
        TextView originalPrice;
        TextView retailPrice;
        TextView rmbPrice;
        /*加号*/
        TextView plusSign;

        TextView juanPrice;

        View jumpPriceContainer;

        /*评价返利*/
        TextView commentRewardTv;

        public HotGoodsHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            soldNumber = (TextView) itemView.findViewById(R.id.sold_number);
            originalPrice = (TextView) itemView.findViewById(R.id.original_price);

            retailPrice = (TextView) itemView.findViewById(R.id.retial_price_tv);
            rmbPrice = (TextView) itemView.findViewById(R.id.rmb_price);
            plusSign = (TextView) itemView.findViewById(R.id.plus_sign);
            juanPrice = (TextView) itemView.findViewById(R.id.juan_price);
            jumpPriceContainer = itemView.findViewById(R.id.jump_price_container);

            commentRewardTv = (TextView) itemView.findViewById(R.id.comment_reward_tv);
        }

        @Override
        public void setUpView(Object item, int position, RecyclerView.Adapter adapter) {
            LiteMallRecyclerViewData2 data = (LiteMallRecyclerViewData2) item;
            bindData(data, position, adapter);
        }

        public void bindData(final LiteMallRecyclerViewData2 data, int position, RecyclerView.Adapter adapter) {
            // A null row returns early; a row without goods also binds nothing, leaving the
            // recycled view as it was.
            if (data == null){
                return ;
            }
            final LiteMallGoods goods = data.getLiteMallRecyclerViewDataHotGoods();
            if (goods != null) {
                ImageLoader2.loadImage(this.image, goods.getPicUrl(), 16, R.drawable.litemall_imageview_holder_big);
                this.title.setText(goods.getName());
                // The sold-count view always gets this fixed text and is then hidden.
                soldNumber.setText("已售(不确定)件");
                soldNumber.setVisibility(View.GONE);
                originalPrice.setText("拼多多原价：￥" + goods.getCounterPrice());
                try {
                    // The font is loaded from assets on every bind; if loading fails, the error is
                    // logged and the default typeface stays.
                    Typeface mfcFont = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Medium.otf");
                    retailPrice.setTypeface(mfcFont);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For example, a group price of 9.9 shows as "￥9.9".
                retailPrice.setText("￥" + String.valueOf(goods.getPdd_min_group_price()));

                // A zero coupon discount hides the coupon block; any other value shows it, e.g. 5
                // becomes "￥5".
                if (goods.getPdd_coupon_discount() == 0) {
                    //为0的时候不显示
                    if (jumpPriceContainer != null) {
                        jumpPriceContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (jumpPriceContainer != null) {
                        jumpPriceContainer.setVisibility(View.VISIBLE);
                    }
                    try {
                        Typeface mfcFont = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Medium.otf");
                        juanPrice.setTypeface(mfcFont);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    juanPrice.setText("￥" + String.valueOf(goods.getPdd_coupon_discount()));
                }

                // The text is set only for a positive rebate, e.g. 3 gives "评价得¥3"; the visibility
                // chosen here is replaced by the config check that follows.
                if (goods.getRebate_count() <= 0) {
                    commentRewardTv.setVisibility(View.GONE);
                }else{
                    commentRewardTv.setVisibility(View.VISIBLE);
                    commentRewardTv.setText("评价得¥" + goods.getRebate_count());
                }

                // This config check runs last: only a value of 1 with a rebate count above zero
                // shows the rebate text.
                if(LiteMallConfigManager.getInstance().getCommentOn()==1 && goods.getRebate_count() > 0){
                    commentRewardTv.setVisibility(View.VISIBLE);
                }else{
                    commentRewardTv.setVisibility(View.GONE);
                }
                // A tap is debounced and logged under the "p_litemall_live_activity" page. It then
                // sends the goods-click broadcast before opening the detail screen with both the
                // goods and its row data.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtils.isFastClick()) {
                            return;
                        }
                        HashMap parameters = StatParamsBuilder.buildStatParams(null, "p_litemall_live_activity", null, null, null);
                        parameters.put("goods_id", goods.getId() + "");
                        parameters.put("goods_name", goods.getName());
                        parameters.put("rec_trace_id", data.trace_id);
                        parameters.put("product_name", data.getProduct_name());
                        EventTracker.onEvent("u_click_coinmall_goods", parameters, false);

                        sendGoodsClickBroadcast(true);
                        LiteMallItemDetailActivity2.startItemDetailDetailActivity(context, goods, data);

                    }
                });
            }
        }
    }

    /**
     * Row that hosts the view of a third-party ad object carried on the row data.
     */
    class AdHolder extends BaseViewHolder {
        private ViewGroup adContainer;

        @Override
        public void setUpView(Object item, int position, RecyclerView.Adapter adapter) {
            LiteMallRecyclerViewData2 data = (LiteMallRecyclerViewData2) item;
            bindAd(data, position, adapter);
        }

        public AdHolder(View itemView) {
            super(itemView);
            adContainer = (ViewGroup) itemView.findViewById(R.id.ad_container);
        }

        public void bindAd(final LiteMallRecyclerViewData2 data, final int position, RecyclerView.Adapter adapter) {
            // Rows without an ad object bind nothing, so the container keeps whatever it held
            // before.
            if (data == null || data.mallAd == null) {
                return;
            }
            if (adContainer != null) {
                // Clears the recycled container before adding this ad's view; render() is called
                // even when the ad has no view to add.
                adContainer.removeAllViews();
                if(data.mallAd.getView()!=null){
                    adContainer.addView(data.mallAd.getView());
                }
                data.mallAd.render();
            }
        }
    }
}
