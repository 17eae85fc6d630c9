/*
 * Builds the rows of a mall home feed in a RecyclerView: each row's view type, read from the list
 * loader, picks a layout and a holder class, and that holder binds the row's entity (live room,
 * broadcast card, banner, goods, classify grid or ad) and wires its clicks. Most click handlers
 * check login first, then check for a fast repeat tap, then send an analytics event through
 * EventTracker, and then start an activity on the adapter's context. Every inner holder shares the
 * adapter's context and loader. Goods clicks and native broadcast-card clicks set hasClicked to
 * true. Each classify bind replaces classifyAdapter.
 */
package IxdaLor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class LiteMallHomeAdapter2 extends BaseRecyclerAdapter<BannerData> {

    /**
     * Used to inflate every layout, read dimensions and font assets, and start every activity
     * these rows open. None of the intents add a new-task flag, so on Android this needs to be a
     * context that can start activities directly, such as an Activity.
     */
    private Context context;
    /**
     * Same loader handed to the base class. Item counts and view types are read from it directly,
     * while binding reads items through the base class's getItem.
     */
    private BaseListLoader<LiteMallRecyclerViewData2> dataSource;
    /**
     * Set to true by goods clicks and by native broadcast-card clicks; callers can reset it
     * through setHasClicked.
     */
    private boolean hasClicked = false;
    /**
     * Holds the grid adapter of the classify row bound most recently, because every classify bind
     * creates a new one.
     */
    private ClassifyAdapter2 classifyAdapter;
    private String channelId = "";
    private String sourceTag;

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * Also called from the inner holders' click handlers, which is how the adapter records that a
     * goods or broadcast-card row was opened.
     */
    public void setHasClicked(boolean hasClicked) {
        this.hasClicked = hasClicked;
    }

    /**
     * The raw loader is kept both by the base class and as dataSource, so counts, view types and
     * bound items all come from one list.
     */
    public LiteMallHomeAdapter2(Context context, BaseListLoader data, String channelId) {
        super(context, data);
        this.context = context;
        this.dataSource = data;
        this.channelId = channelId;
    }

    @Override
    public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1001) {
            View view = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_banner_type2, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == 1004) {
            View view = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_classify_type2, parent, false);
            return new ClassifyViewHolder(view);
        } else if (viewType == 1010) {
            View view = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_live_type2, parent, false);
            return new LiveViewHolder(view);
        } else if (viewType == 1013) {
            View view = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_live_last_type, parent, false);
            return new LiveLastViewHolder(view);
        } else if (viewType == 1005) {
            View view = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_hot_type2, parent, false);
            return new GoodsViewHolder(view);
        } else if (viewType == 1006) {
            View view = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_ad_type, parent, false);
            return new AdViewHolder2(view);
        } else if (viewType == 1011) {
            View view = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_boardcast_card, parent, false);
            return new BroadcastCardViewHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.litemall_home_frag_hot_type2, parent, false);
            return new GoodsViewHolder(view);
        }
    }

    @Override
    public void coverOnBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        if (mBaseCommonDataLoader != null) {
            Object data = getItem(position);
            if (data instanceof LiteMallRecyclerViewData2) {
                LiteMallRecyclerViewData2 data2 = (LiteMallRecyclerViewData2) data;
                data2.position = position;
                baseViewHolder.setUpView(data2, position, this);
            }

        }
    }

    @Override
    public int coverGetItemViewType(int position) {
        return dataSource.getItem(position).getView_type();
    }

    @Override
    public int getItemCount() {
        return dataSource == null ? 0 : dataSource.getDataCount();
    }

    /**
     * Holder for view type 1013. It binds a live room just as LiveViewHolder does, with two
     * differences: the online count is shown as returned, and the prefecture intent also carries
     * the trace id.
     */
    class LiveLastViewHolder extends BaseViewHolder {

        ImageView liveCover;
        ImageView cornerIcon;
        CircleImageView masterHead;
        TextView masterUsername;
        TextView awardDescText;
        TextView flashAmountText;
        TextView chatroomName;
        TextView chatroomStatus;
        TextView chatroomOnline;
        LinearLayout liveMoveContainer;

        @Override
        public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
            bindLive((LiteMallRecyclerViewData2) data, position, adapter);
        }

        /**
         * Views are looked up once per holder, so each rebind only rewrites their contents.
         * findViewById gives null for an id the inflated layout lacks, which is why masterUsername
         * is checked before use.
         */
        public LiveLastViewHolder(View itemView) {
            super(itemView);
            liveCover = (ImageView) itemView.findViewById(R.id.live_cover);
            cornerIcon = (ImageView) itemView.findViewById(R.id.corner_icon);
            masterHead = (CircleImageView) itemView.findViewById(R.id.master_head);
            masterUsername = (TextView) itemView.findViewById(R.id.master_username);
            awardDescText = (TextView) itemView.findViewById(R.id.award_desc_tv);
            flashAmountText = (TextView) itemView.findViewById(R.id.flash_amount_tv);
            chatroomName = (TextView) itemView.findViewById(R.id.chatroom_name);
            chatroomStatus = (TextView) itemView.findViewById(R.id.chatroom_status);
            chatroomOnline = (TextView) itemView.findViewById(R.id.chatroom_online);
            liveMoveContainer = (LinearLayout) itemView.findViewById(R.id.live_move_container);
        }

        /**
         * Returns before touching any view when the row has no live room, so a recycled holder
         * keeps whatever an earlier bind wrote.
         */
        public void bindLive(final LiteMallRecyclerViewData2 data, int position, RecyclerView.Adapter adapter) {
            final LitemallLive litemallLive = data.getLitemallLive();
            if (litemallLive == null) {
                return;
            }

            // Cover loads with a corner radius of 16 and falls back to the default image drawable.
            ImageLoader2.loadRoundImage(liveCover, litemallLive.getCover_image(), 16, R.drawable.ic_default_image);
            masterHead.setBorderColor(Color.parseColor("#ffffff"));
            // The dimension resource is converted to pixels and truncated to an int for the
            // avatar's border width.
            masterHead.setBorderWidth((int) context.getResources().getDimension(R.dimen.button_cornerradius));

            ImageLoader2.loadCircleImage(masterHead, litemallLive.getAvatar_image(), R.drawable.is_login);

            if (masterUsername != null) {
                masterUsername.setText(litemallLive.getNick_name());
            }
            // A new listener is set on each bind, capturing this bind's data and live room, so a
            // recycled row always opens the room it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in this order: login, then whether the live player library has
                    // finished its dynamic load, then the fast-click check. A logged-out user goes
                    // to the login screen, and a player that is not ready only shows a short
                    // toast.
                    if (UserManager.getInstance().isLoggedIn()) {
                        if (NELivePlayer.isDynamicLoadReady()) {
                            // A tap that CommonUtils.isFastClick flags as too quick returns before
                            // the event is logged and before anything is launched.
                            if (CommonUtils.isFastClick()) {
                                return;
                            }
                            // Base statistics parameters are built for the page name, then the
                            // room fields are added. The id is turned into a string by
                            // concatenating it with an empty string, and the product name sent
                            // here is a fixed constant rather than the row's product name.
                            HashMap params = StatParamsBuilder.buildStatParams(null, "p_coinmall", null, null, null);
                            params.put("room_id", litemallLive.get_id() + "");
                            params.put("room_name", litemallLive.getName());
                            params.put("room_goods_type", litemallLive.getType());
                            params.put("rec_trace_id", data.trace_id);
                            params.put("product_name", "guangyiguang_live");
                            params.put("product_version", "3.9");
                            EventTracker.onEvent("u_live_room_click", params, false);

                            // When LiveMallLauncher reports itself available, it receives only the
                            // room id and stream URL. Otherwise AudienceActivity is started with
                            // the room id as a string plus the stream URL, type, name, trace id
                            // and the row's product name.
                            if (LiveMallLauncher.isLiveMallAvailable()) {
                                LiveMallLauncher.launchLiveRoom(context, litemallLive.getBroad_cast_room_id(), litemallLive.getBroad_cast_url());
                            } else {
                                Intent intent = new Intent(context, AudienceActivity.class);
                                intent.putExtra("_id", String.valueOf(litemallLive.getBroad_cast_room_id()));
                                intent.putExtra("pullUrl", litemallLive.getBroad_cast_url());
                                intent.putExtra("type", litemallLive.getType());
                                intent.putExtra("name", litemallLive.getName());
                                intent.putExtra("rec_trace_id", data.trace_id);
                                intent.putExtra("product_name", data.getProduct_name());
                                context.startActivity(intent);
                            }
                        } else {
                            ToastUtils.show(context, "正在配置信息,请稍等", Toast.LENGTH_SHORT);
                        }
                    } else {
                        Intent intent = new Intent(context, AppBoxLoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

            // The flash amount gets a leading plus sign, e.g. 20 is shown as "+20".
            flashAmountText.setText("+" + litemallLive.getFlash_amount());
            chatroomName.setText(litemallLive.getName());
            chatroomStatus.setText(litemallLive.getStatus_desc());
            // Unlike LiveViewHolder, the online count is passed to setText as returned, without
            // formatting and without a suffix.
            chatroomOnline.setText(litemallLive.getOnline_count());


            // A has_more value of exactly 1 shows the "more" container, but only if an
            // AreaClassify is present. Any other value hides it. If has_more is 1 and the classify
            // is null, the container's visibility stays as an earlier bind set it.
            if (litemallLive.getHas_more() == 1) {
                final AreaClassify areaClassify = litemallLive.getAreaClassify();
                if (areaClassify != null) {
                    liveMoveContainer.setVisibility(View.VISIBLE);
                    liveMoveContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Target and target type are read when the tap happens, not when the
                            // row binds.
                            final String target = areaClassify.getTarget();
                            String target_type = areaClassify.getTarget_type();

                            if (UserManager.getInstance().isLoggedIn()) {
                                // Only a native target equal to live_prefecture opens anything. A
                                // logged-in user tapping any other target gets no response.
                                if (StringUtils.isEqual("native", target_type)) {
                                    if (StringUtils.isEqual("live_prefecture", target)) {
                                        if (CommonUtils.isFastClick()) {
                                            return;
                                        }
                                        // Clears the corner description on the AreaClassify object
                                        // held by this item before the prefecture screen opens, so
                                        // anything that later reads it from this item sees it
                                        // empty.
                                        areaClassify.setCorner_desc("");

                                        Intent intent = new Intent(context, LivePrefectureActivity.class);
                                        intent.putExtra("product_name", areaClassify.getProduct_name());
                                        intent.putExtra("rec_trace_id", data.trace_id);
                                        context.startActivity(intent);
                                    }
                                }
                            } else {
                                // A logged-out user is sent to the login screen through the intent
                                // built by AppBoxLoginActivity.newIntent.
                                context.startActivity(AppBoxLoginActivity.newIntent(context));
                            }
                        }
                    });
                }
            } else {
                liveMoveContainer.setVisibility(View.GONE);
            }

            // The corner icon is hidden at the end of every bind that gets past the null check.
            cornerIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Holder for view type 1010, the regular live-room row. It shares its binding steps with
     * LiveLastViewHolder.
     */
    class LiveViewHolder extends BaseViewHolder {

        ImageView liveCover;
        ImageView cornerIcon;
        CircleImageView masterHead;
        TextView masterUsername;
        TextView awardDescText;
        TextView flashAmountText;
        TextView chatroomName;
        TextView chatroomStatus;
        TextView chatroomOnline;
        LinearLayout liveMoveContainer;

        @Override
        public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
            // The cast assumes the item is a LiteMallRecyclerViewData2, which
            // coverOnBindViewHolder checks before calling.
            bindLive((LiteMallRecyclerViewData2) data, position, adapter);
        }

        public LiveViewHolder(View itemView) {
            super(itemView);
            liveCover = (ImageView) itemView.findViewById(R.id.live_cover);
            cornerIcon = (ImageView) itemView.findViewById(R.id.corner_icon);
            masterHead = (CircleImageView) itemView.findViewById(R.id.master_head);
            masterUsername = (TextView) itemView.findViewById(R.id.master_username);
            awardDescText = (TextView) itemView.findViewById(R.id.award_desc_tv);
            flashAmountText = (TextView) itemView.findViewById(R.id.flash_amount_tv);
            chatroomName = (TextView) itemView.findViewById(R.id.chatroom_name);
            chatroomStatus = (TextView) itemView.findViewById(R.id.chatroom_status);
            chatroomOnline = (TextView) itemView.findViewById(R.id.chatroom_online);
            liveMoveContainer = (LinearLayout) itemView.findViewById(R.id.live_move_container);
        }

        public void bindLive(final LiteMallRecyclerViewData2 data, int position, RecyclerView.Adapter adapter) {
            final LitemallLive litemallLive = data.getLitemallLive();
            if (litemallLive == null) {
                return;
            }

            // Cover loads with a corner radius of 16 and falls back to the default image drawable.
            ImageLoader2.loadRoundImage(liveCover, litemallLive.getCover_image(), 16, R.drawable.ic_default_image);
            masterHead.setBorderColor(Color.parseColor("#ffffff"));
            masterHead.setBorderWidth((int) context.getResources().getDimension(R.dimen.button_cornerradius));

            ImageLoader2.loadCircleImage(masterHead, litemallLive.getAvatar_image(), R.drawable.is_login);

            if (masterUsername != null) {
                masterUsername.setText(litemallLive.getNick_name());
            }
            // The listener is replaced on each bind so that it captures the current row's data and
            // live room.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same gate order as the last-row variant: login, then the player's dynamic
                    // load, then the fast-click check. Without login the login screen opens; if
                    // the player is not ready, a toast shows.
                    if (UserManager.getInstance().isLoggedIn()) {
                        if (NELivePlayer.isDynamicLoadReady()) {
                            if (CommonUtils.isFastClick()) {
                                return;
                            }
                            HashMap params = StatParamsBuilder.buildStatParams(null, "p_coinmall", null, null, null);
                            params.put("room_id", litemallLive.get_id() + "");
                            params.put("room_name", litemallLive.getName());
                            params.put("room_goods_type", litemallLive.getType());
                            params.put("rec_trace_id", data.trace_id);
                            params.put("product_name", "guangyiguang_live");
                            params.put("product_version", "3.9");
                            EventTracker.onEvent("u_live_room_click", params, false);

                            // Uses the separate live-mall launcher when it is available; otherwise
                            // AudienceActivity is started with the room id, stream URL, type,
                            // name, trace id and product name as extras.
                            if (LiveMallLauncher.isLiveMallAvailable()) {
                                LiveMallLauncher.launchLiveRoom(context, litemallLive.getBroad_cast_room_id(), litemallLive.getBroad_cast_url());
                            } else {
                                Intent intent = new Intent(context, AudienceActivity.class);
                                intent.putExtra("_id", String.valueOf(litemallLive.getBroad_cast_room_id()));
                                intent.putExtra("pullUrl", litemallLive.getBroad_cast_url());
                                intent.putExtra("type", litemallLive.getType());
                                intent.putExtra("name", litemallLive.getName());
                                intent.putExtra("rec_trace_id", data.trace_id);
                                intent.putExtra("product_name", data.getProduct_name());
                                context.startActivity(intent);
                            }
                        } else {
                            ToastUtils.show(context, "正在配置信息,请稍等", Toast.LENGTH_SHORT);
                        }
                    } else {
                        Intent intent = new Intent(context, AppBoxLoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

            flashAmountText.setText("+" + litemallLive.getFlash_amount());
            chatroomName.setText(litemallLive.getName());
            chatroomStatus.setText(litemallLive.getStatus_desc());
            // The online count goes through CommonUtils.formatCount and is followed by a viewer
            // suffix.
            chatroomOnline.setText(CommonUtils.formatCount(litemallLive.getOnline_count()) + "观看");


            // The "more" container shows only when has_more is 1 and an AreaClassify exists, and
            // is hidden for any other has_more value.
            if (litemallLive.getHas_more() == 1) {
                final AreaClassify areaClassify = litemallLive.getAreaClassify();
                if (areaClassify != null) {
                    liveMoveContainer.setVisibility(View.VISIBLE);
                    liveMoveContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String target = areaClassify.getTarget();
                            String target_type = areaClassify.getTarget_type();

                            if (UserManager.getInstance().isLoggedIn()) {
                                if (StringUtils.isEqual("native", target_type)) {
                                    if (StringUtils.isEqual("live_prefecture", target)) {
                                        if (CommonUtils.isFastClick()) {
                                            return;
                                        }
                                        // Clears the corner description on the shared AreaClassify
                                        // object before launching. Unlike the last-row variant,
                                        // the prefecture intent carries only the product name.
                                        areaClassify.setCorner_desc("");

                                        Intent intent = new Intent(context, LivePrefectureActivity.class);
                                        intent.putExtra("product_name", areaClassify.getProduct_name());
                                        context.startActivity(intent);
                                    }
                                }
                            } else {
                                context.startActivity(AppBoxLoginActivity.newIntent(context));
                            }
                        }
                    });
                }
            } else {
                liveMoveContainer.setVisibility(View.GONE);
            }

            // The corner icon is hidden at the end of every bind that gets past the null check.
            cornerIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for view type 1011, a broadcast card. Depending on its target type, the card opens
     * either a native business-area screen or a web page.
     */
    class BroadcastCardViewHolder extends BaseViewHolder {

        TextView flashAmountText, boardcastCardText;
        ImageView boardcastCardImage;
        TextView awardDescText;

        @Override
        public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
            bindBroadcastCard((LiteMallRecyclerViewData2) data, position, adapter);
        }

        public BroadcastCardViewHolder(View itemView) {
            super(itemView);
            flashAmountText = (TextView) itemView.findViewById(R.id.flash_amount_tv);
            boardcastCardText = (TextView) itemView.findViewById(R.id.boardcast_card_tv);
            boardcastCardImage = (ImageView) itemView.findViewById(R.id.boardcast_card_iv);

            awardDescText = (TextView) itemView.findViewById(R.id.award_desc_tv);
        }

        public void bindBroadcastCard(final LiteMallRecyclerViewData2 data, int position, RecyclerView.Adapter adapter) {
            // With no card on the row, the bind stops and the views keep their earlier content.
            final BroadCastCard card = data.getCastCard();
            if (card == null) {
                return;
            }

            String imgUrl = card.getCover_image();


            // Card image loads with a corner radius of 16 and the default placeholder.
            ImageLoader2.loadRoundImage(boardcastCardImage, imgUrl, 16, R.drawable.ic_default_image);

            // Each text view is null-checked because the inflated layout might not contain it.
            if (this.flashAmountText != null) {
                String amountStr = "+" + card.getFlash_amount();
                this.flashAmountText.setText(String.valueOf(amountStr));
            }
            // The name is written only when it is not blank, so a blank name leaves the earlier
            // text in place.
            if (this.boardcastCardText != null && StringUtils.isNotBlank(card.getName())) {
                this.boardcastCardText.setText(card.getName());
            }
            if (awardDescText != null) {
                awardDescText.setText(card.getAward_desc());
            }

            // The listener reads the card's target and target type when tapped. Every route needs
            // login: the native type logs an event and opens BusnessAreaActivity, the h5 type
            // opens the target in the in-app web view, and any other type does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final String target = card.getTarget();
                    String target_type = card.getTarget_type();

                    if (UserManager.getInstance().isLoggedIn()) {
                        if (StringUtils.isEqual("native", target_type)) {
                            // The fast-click check only guards the native branch; an h5 target
                            // opens without it.
                            if (CommonUtils.isFastClick()) {
                                return;
                            }
                            HashMap params = StatParamsBuilder.buildStatParams(null, "p_coinmall", null, null, null);
                            params.put("room_id", card.get_id() + "");
                            params.put("room_name", card.getName());
                            params.put("room_goods_type", card.getType());
                            params.put("rec_trace_id", data.trace_id);
                            params.put("product_name", card.getProduct_name());
                            params.put("product_version", "3.9");
                            EventTracker.onEvent("u_live_room_click", params, false);

                            // The card's extra info is passed as the params extra, and the from
                            // extra marks the launch as coming from a broadcast card.
                            Intent intent = new Intent(context, BusnessAreaActivity.class);
                            intent.putExtra("product_name", card.getProduct_name());
                            intent.putExtra("params", card.getExtra_info());
                            intent.putExtra("title", card.getName());
                            intent.putExtra("from", "boardcast_card");
                            intent.putExtra("product_name", card.getProduct_name());
                            context.startActivity(intent);

                            // Records the click on the adapter after the activity has been
                            // started.
                            setHasClicked(true);


                        } else if (StringUtils.isEqual("h5", target_type)) {
                            // The target string is passed to the web view exactly as the card
                            // holds it.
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
     * Holder for view type 1001: an auto-playing image banner plus a recharge shortcut.
     */
    class BannerViewHolder extends BaseViewHolder {

        Banner banner;
        TextView noteText1;
        TextView noteText2;
        TextView myBalanceText;
        ImageView adImage;
        RelativeLayout rechargeContainer;

        @Override
        public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
            bindBanner((BannerData) data, position, adapter);
        }

        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
            noteText1 = (TextView) itemView.findViewById(R.id.note_tv1);
            noteText2 = (TextView) itemView.findViewById(R.id.note_tv2);
            myBalanceText = (TextView) itemView.findViewById(R.id.my_balance_tv);
            adImage = (ImageView) itemView.findViewById(R.id.ad_iv);
            rechargeContainer = (RelativeLayout) itemView.findViewById(R.id.goto_recharge);
        }

        /**
         * Builds two parallel lists from the items, image URLs and the items that supplied them,
         * so the banner page at index i belongs to shownItems index i.
         */
        public void bindBanner(BannerData d, int position, RecyclerView.Adapter adapter) {
            final ArrayList<BannerItem> bs = d.getItems();

            final ArrayList<String> imgUrls = new ArrayList<>();
            final ArrayList<BannerItem> shownItems = new ArrayList<>();
            // With no item list, the bind stops before the banner is configured or started.
            if (bs == null)
                return;
            // Null entries are skipped in both lists together. For example, items A, null, B give
            // two pages, and tapping page 1 opens B's link.
            for (int i = 0; i < bs.size(); i++) {
                BannerItem b = bs.get(i);
                if (b != null) {
                    String bNetUrl = b.getImageUrl();
                    imgUrls.add(bNetUrl);
                    shownItems.add(b);
                }
            }
            banner.setVisibility(View.VISIBLE);
            // Clears any item-level click listener, so taps go only to the banner pages and the
            // recharge area.
            itemView.setOnClickListener(null);
            // The image loader and URL list must be in place before start is called below; pages
            // then switch automatically every 3000 milliseconds.
            banner.setImageLoader(new LiteMallImageLoader());
            banner.setImages(imgUrls);
            banner.isAutoPlay(true);
            banner.setDelayTime(3000);
            banner.setIndicatorGravity(6);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {

                    // The click index is looked up in the list of entries that added a URL. An
                    // entry with no link does nothing. Links starting with "http" (which includes
                    // https) open in the in-app web view. Anything else is parsed as an intent URI.
                    String jumpStr = shownItems.get(position).getUrl();
                    if (jumpStr == null) {
                        return;
                    }
                    // A prefix check on "http" catches both http and https links.
                    if (jumpStr.startsWith("http")) {
                        X5WebViewActivity.startWebViewActivity(context, jumpStr);
                    } else {
                        try {
                            Intent jumpIntent = Intent.parseUri(jumpStr, Intent.URI_INTENT_SCHEME);
                            // The parsed intent is narrowed before launch. It must match
                            // activities that accept browsable intents, its explicit component and
                            // selector are removed so the system resolves it by its other fields,
                            // and all URI-permission grant flags are stripped. A link from banner
                            // data therefore cannot name a specific component or pass on URI
                            // access.
                            jumpIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            jumpIntent.setComponent(null);
                            jumpIntent.setSelector(null);
                            jumpIntent.setFlags(jumpIntent.getFlags()
                                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            context.startActivity(jumpIntent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }


                }
            });
            // Starting happens only after the loader, images, timing and listener are all set, so
            // the first page shown already uses them.
            try {
                banner.start();
            } catch (Exception e) {
                // failures while starting the banner are ignored
            }
            // The recharge area opens the recharge screen directly, with no login or fast-click
            // check.
            rechargeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    context.startActivity(new Intent(context, LiteMallRechargeActivity.class));
                }
            });
        }
    }


    /**
     * Holder for view type 1005, and the fallback for any unknown view type: a goods card with
     * prices, an optional coupon and an optional review reward.
     */
    class GoodsViewHolder extends BaseViewHolder {

        ImageView image;
        TextView title;
        TextView soldNumber;
        TextView originalPrice;
        TextView retailPrice;
        TextView rmbPrice;
        TextView juanPrice;
        View jumpPriceContainer;
        TextView commentRewardText;

        @Override
        public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
            bindGoods((LiteMallRecyclerViewData2) data, position, adapter);
        }

        public GoodsViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = ((TextView) itemView.findViewById(R.id.title));
            soldNumber = ((TextView) itemView.findViewById(R.id.sold_number));
            originalPrice = ((TextView) itemView.findViewById(R.id.original_price));
            retailPrice = ((TextView) itemView.findViewById(R.id.retial_price_tv));
            rmbPrice = ((TextView) itemView.findViewById(R.id.rmb_price));
            juanPrice = ((TextView) itemView.findViewById(R.id.juan_price));
            jumpPriceContainer = (itemView.findViewById(R.id.jump_price_container));
            commentRewardText = ((TextView) itemView.findViewById(R.id.comment_reward_tv));
        }

        public void bindGoods(final LiteMallRecyclerViewData2 data, int position, RecyclerView.Adapter adapter) {
            // Stops when either the row or its goods is missing, leaving the views as an earlier
            // bind set them.
            if (data == null) {
                return;
            }

            final LiteMallGoods goods = data.getLiteMallRecyclerViewDataHotGoods();
            if (goods == null) {
                return;
            }
            // Goods image loads with a corner radius of 16 and the large goods placeholder.
            ImageLoader2.loadRoundImage(image, goods.getPicUrl(), 16, R.drawable.litemall_imageview_holder_big);
            title.setText(goods.getName());
            soldNumber.setText("已售(不确定)件");
            soldNumber.setVisibility(View.GONE);

            // The counter price is shown after a fixed label and a yuan sign.
            originalPrice.setText("拼多多原价：￥" + goods.getCounterPrice());
            // The font is loaded from assets on every bind. If loading fails, the stack trace is
            // printed and the default typeface stays, and the price text below is still set.
            try {
                Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Medium.otf");
                retailPrice.setTypeface(face);
            } catch (Exception e) {
                e.printStackTrace();
            }
            retailPrice.setText("￥" + goods.getPdd_min_group_price());
            // A coupon discount of 0 hides the coupon container. Any other value shows it with a
            // yuan sign, e.g. 5 is shown as "￥5". The container is null-checked because the layout
            // might not have it.
            if (goods.getPdd_coupon_discount() == 0) {
                if (jumpPriceContainer != null)
                    jumpPriceContainer.setVisibility(View.GONE);
            } else {
                if (jumpPriceContainer != null)
                    jumpPriceContainer.setVisibility(View.VISIBLE);
                try {
                    Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Medium.otf");
                    juanPrice.setTypeface(face);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                juanPrice.setText("￥" + String.valueOf(goods.getPdd_coupon_discount()));
            }

            // Visibility set here from the rebate count is overridden just below, where the
            // comment switch and the count together decide it.
            if (goods.getRebate_count() <= 0) {
                commentRewardText.setVisibility(View.GONE);
            } else {
                commentRewardText.setVisibility(View.VISIBLE);
                // The reward text is written only when the rebate is above 0, e.g. 3 is shown as
                // the label followed by "¥3".
                commentRewardText.setText("评价得¥" + goods.getRebate_count());
            }
            // Only a comment switch value of 1 with a rebate above 0 shows the reward text.
            if (LiteMallConfigManager.getInstance().getCommentOn() == 1 && goods.getRebate_count() > 0) {
                commentRewardText.setVisibility(View.VISIBLE);
            } else {
                commentRewardText.setVisibility(View.GONE);
            }

            // A tap first passes the fast-click check, then logs a goods-click event, marks the
            // adapter as clicked, and opens the detail screen with both the goods and the full row
            // data.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (CommonUtils.isFastClick()) {
                        return;
                    }

                    HashMap params = StatParamsBuilder.buildStatParams(null, "p_litemall_live_activity", null, null, null);
                    // The goods id is turned into a string by concatenating it with an empty
                    // string.
                    params.put("goods_id", "" + goods.getId());
                    params.put("goods_name", goods.getName());
                    params.put("rec_trace_id", data.trace_id);
                    EventTracker.onEvent("u_click_coinmall_goods", params, false);

                    setHasClicked(true);

                    LiteMallItemDetailActivity2.startItemDetailDetailActivity(context, goods, data);
                }
            });
        }
    }

    /**
     * Holder for view type 1004, a grid of classify entries drawn by a nested RecyclerView.
     */
    class ClassifyViewHolder extends BaseViewHolder {

        RecyclerView classifyRecycler;

        @Override
        public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
            bindClassify((LiteMallRecyclerViewData2) data, position, adapter);
        }

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            classifyRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }

        /**
         * Every bind creates a new ClassifyAdapter2, layout manager and item animator, and assigns
         * the adapter to the outer classifyAdapter field. The grid has 5 columns, so for example
         * 12 entries fill rows of 5, 5 and 2.
         */
        public void bindClassify(LiteMallRecyclerViewData2 data, int position, RecyclerView.Adapter adapter) {
            ArrayList<AreaClassify> classifyList = data.getClassifyList();
            classifyAdapter = new ClassifyAdapter2(context, classifyList);
            classifyRecycler.setLayoutManager(new GridLayoutManager(context, 5));
            classifyRecycler.setItemAnimator(new DefaultItemAnimator());
            classifyRecycler.setAdapter(classifyAdapter);
        }
    }

    /**
     * Holder for view type 1006, which places an ad object's own view into a container.
     */
    class AdViewHolder2 extends BaseViewHolder {

        private ViewGroup adContainer;

        @Override
        public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
            bindAd((LiteMallRecyclerViewData2) data, position, adapter);
        }

        public AdViewHolder2(View itemView) {
            super(itemView);
            adContainer = (ViewGroup) itemView.findViewById(R.id.ad_container);
        }

        /**
         * Stops when the row or its ad is missing. Otherwise the container is emptied first, so a
         * recycled holder does not keep an earlier ad's view. The ad's view is added only when
         * non-null, and render is called whenever the container exists. ViewGroup.addView throws
         * if that view still has another parent.
         */
        public void bindAd(LiteMallRecyclerViewData2 data, int position, RecyclerView.Adapter adapter) {
            if (data == null) {
                return;
            }
            if (data.mallAd == null) {
                return;
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
                if (data.mallAd.getView() != null)
                    adContainer.addView(data.mallAd.getView());
                data.mallAd.render();
            }
        }
    }

}
