/*
 * Shows a vertical list of games a user can pick for one room type, and opens a level dialog that
 * starts matchmaking. ChooseGameDataLoader posts a JSON request carrying the room type, then turns
 * the parsed response into three rows: a banner, a title, and one row holding the whole game list.
 * ChooseGameAdapter picks a layout for each row from that row's message, and GameViewHolder gives
 * the game row a three-column grid backed by GameListAdapter. Tapping a grid cell in "match" mode,
 * or tapping the first-run guide overlay, calls showRoomDialog, which launches MatchGameActivity
 * with a level string. The guide popup is a shared field that onDestroyView dismisses.
 */
package IxdaLor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.saisai.activity.MatchGameActivity;
import c.l.a.saisai.entry.ChooseGameInfo;
import c.l.a.utils.GlobalConfig;
import c.l.a.utils.glideprofile.RoundCornersTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import retrofit2.Call;

public class ChooseGameFragment extends BaseListFragment {
    /**
     * Kept so that onCreateAdapter can hand the same loader to the adapter. It is only set in
     * onCreateDataLoader, so that must run before onCreateAdapter or the adapter receives null.
     */
    private ChooseGameDataLoader dataLoader;
    /**
     * The single guide overlay. bindInfo checks whether it is showing before it creates another,
     * and onDestroyView dismisses it if it is still on screen.
     */
    PopupWindow guidePopup = null;
    /**
     * Room type taken from the arguments. It decides what a grid tap does, and only "match" acts.
     * It is also sent as room_type in the list request.
     */
    private String gameRoomType = "";
    private String fromPage;
    /**
     * Click-source tag that is passed on to MatchGameActivity and extended by putExtraInfo.
     */
    private String localClickFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so these fields are already set when the
        // base class's own creation work runs. getArguments must not be null here, or this throws.
        gameRoomType = getArguments().getString("key_game_room_type");
        fromPage = getArguments().getString("key_from");
        localClickFrom = getArguments().getString("local_click_from");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Adds 60 px of padding below the last row.
        recyclerView.setPadding(0, 0, 0, 60);
    }

    @Override
    public String getPageId() {
        return "p_choose_game";
    }

    @Override
    public boolean supportLoadMore() {
        // The whole list arrives in one response, because parseData returns every row at once, so
        // paging is off.
        return false;
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        return new ChooseGameAdapter(getContext(), dataLoader);
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        dataLoader = new ChooseGameDataLoader(false, true);
        return dataLoader;
    }

    @Override
    public BaseView getBottomLoadingView() {
        //上拉加载更多的footer
        return null;
    }

    @Override
    public View getNoDataView() {
        return null;
    }

    /**
     * Shows a dialog with three level buttons for one game. Each button first dismisses the dialog
     * and then launches MatchGameActivity with the game id, a level string ("simple", "normal" or
     * "difficult") and localClickFrom. The method returns the dialog, which is already showing.
     */
    public Dialog showRoomDialog(Context context, ChooseGameInfo.GameInfo gameInfo) {
        final Dialog mdialog = new Dialog(context, R.style.BaseDialog);
        mdialog.setContentView(R.layout.saisai_choose_room_dialog);
        View noviceRoom = mdialog.findViewById(R.id.novice_rom);
        View ordinaryRoom = mdialog.findViewById(R.id.ordinary_rom);
        View masterRoom = mdialog.findViewById(R.id.master_rom);
        noviceRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
                MatchGameActivity.launch(getActivity(), gameInfo.get_id(), "simple", localClickFrom);
            }
        });
        ordinaryRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
                MatchGameActivity.launch(getActivity(), gameInfo.get_id(), "normal", localClickFrom);
            }
        });
        masterRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
                MatchGameActivity.launch(getActivity(), gameInfo.get_id(), "difficult", localClickFrom);
            }
        });

        mdialog.show();
        return mdialog;
    }

    class ChooseGameAdapter extends BaseRecyclerAdapter<GameViewHolder> {
        public ChooseGameAdapter(Context context, BaseListLoader dataLoader) {
            super(context, dataLoader);
        }

        @Override
        public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {
            // View types come from coverGetItemViewType: 1 is the banner image, 2 is the title,
            // and anything else is the game grid row.
            if (1 == (viewType)) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.saisai_choose_game_list_item_img, null, false);
                return new GameViewHolder(view, viewType);
            } else if (2 == viewType) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.saisai_choose_game_list_item_title, null, false);
                return new GameViewHolder(view, viewType);
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.saisai_choose_game_list, null, false);
                return new GameViewHolder(view, viewType);
            }
        }

        @Override
        public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
            // Nothing is bound until the loader exists. A null row is skipped, which leaves the
            // holder's previous content in place.
            if (mBaseCommonDataLoader == null) {
                return;
            }
            ChooseGameInfo itemContent = (ChooseGameInfo) mBaseCommonDataLoader.getItem(position);
            if (itemContent == null) {
                return;
            }
            holder.setUpView(itemContent, position, this);
        }

        @Override
        public int coverGetItemViewType(int position) {
            // The row's message field picks the type. parseData sets "banner_img" and "game_title"
            // on its two added rows, so the real response object falls through to 3, as does any
            // item that is not a ChooseGameInfo.
            Object itemData = mBaseCommonDataLoader.getItem(position);
            if (itemData instanceof ChooseGameInfo) {
                ChooseGameInfo info = (ChooseGameInfo) itemData;
                String itemType = info.getMessage();
                if (("banner_img").equals(itemType)) {
                    return 1;
                } else if (("game_title").equals(itemType)) {
                    return 2;
                } else {
                    return 3;
                }
            }
            return 3;
        }

        @Override
        public int getItemCount() {
            return null == mBaseCommonDataLoader ? 0 : mBaseCommonDataLoader.getDataCount();
        }

    }

    /**
     * One holder class serves all three row types. Only type 3 has an inner grid, so innerList is
     * configured only for that type.
     */
    class GameViewHolder extends BaseViewHolder {
        RecyclerView innerList;
        TextView nameView;
        ImageView coverView;
        int viewType = 0;
        int cornerRadius;

        public GameViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            nameView = (TextView) itemView.findViewById(R.id.tv_game_name);
            coverView = (ImageView) itemView.findViewById(R.id.iv_game_cover);
            innerList = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            cornerRadius = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.saisai_choose_game_radio);
            // Type 3 rows get a three-column grid that neither scrolls on its own nor takes focus,
            // so the outer vertical list handles all scrolling. The white spacing comes from the
            // saisai_choose_game_space dimension.
            if (3 == viewType) {
                GridLayoutManager layout = new GridLayoutManager(getActivity(), 3);
                layout.setAutoMeasureEnabled(true);
                layout.setSmoothScrollbarEnabled(true);
                innerList.setLayoutManager(layout);
                int space = ChooseGameFragment.this.getResources()
                        .getDimensionPixelOffset(R.dimen.saisai_choose_game_space);
                GridSpacingDecoration decoration = new GridSpacingDecoration(space, ChooseGameFragment.this.getResources().getColor(R.color.white));
                innerList.addItemDecoration(decoration);
                innerList.setNestedScrollingEnabled(false);
                innerList.setHasFixedSize(true);
                innerList.setFocusable(false);
                innerList.setFocusableInTouchMode(false);
            }
            if (viewType == viewType) {
                try {
                    itemView.setBackgroundResource(0);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void setUpView(Object itemContent, int position, RecyclerView.Adapter adapter) {
            bindInfo((ChooseGameInfo) itemContent, position, adapter);
        }

        public void bindInfo(final ChooseGameInfo model, final int position, RecyclerView.Adapter adapter) {
            // Banner and title rows have no click action. Setting the listener to null also clears
            // any listener left over from an earlier bind of this holder.
            if (("banner_img").equals(model.getMessage())) {
                itemView.setOnClickListener(null);
            } else if (("game_title").equals(model.getMessage())) {
                itemView.setOnClickListener(null);
            } else {
                // The grid adapter is built once per holder; later binds give it the current
                // model's list and refresh it.
                if (innerList.getAdapter() != null) {
                    ((GameListAdapter) innerList.getAdapter()).games = model.getData();
                    innerList.getAdapter().notifyDataSetChanged();
                } else {
                    GameListAdapter adapterr = new GameListAdapter(model.getData());
                    innerList.setAdapter(adapterr);

                }
                String logmsg = "modle  " + model.getData().size();
                // The guide logic runs only when the row has at least one game, because tapping
                // the overlay targets the first game.
                if (model.getData() != null && model.getData().size() > 0) {
                    final ChooseGameInfo.GameInfo firstGame = model.getData().get(0);
                    // New-user guide overlay; tapping it opens the room dialog for the first game
                    View pView = ChooseGameFragment.this.getLayoutInflater().inflate(R.layout.home_guide_layout, null);
                    // A new popup is created only while a guide step remains and no guide popup is
                    // currently showing, so rebinding the row does not stack overlays.
                    if (AppConfig2.hasGuideStep() && (guidePopup == null || !guidePopup.isShowing())) {
                        ImageView iv = (ImageView) pView.findViewById(R.id.tip_1);
                        ImageLoader2.loadImage(iv, AppConfig2.guideSteps.get(0).getImageUrl(), R.drawable.transparent_default_bg);
                        ((ImageView) pView.findViewById(R.id.tip_1)).setScaleType(ImageView.ScaleType.FIT_XY);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("task_name", AppConfig2.guideSteps.get(0).getTaskName());
                        map.put("step", String.valueOf(AppConfig2.guideSteps.get(0).getStep()));
                        map.put("nextstep", AppConfig2.guideSteps.get(0).getNextStep());
                        // Records that step 0 was shown, with its task name, step and next step.
                        EventTracker.onEvent("u_show_new_guide", map);
                        pView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // hasGuideStep is checked again because the step list may have
                                // emptied since the popup appeared.
                                if (AppConfig2.hasGuideStep()) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("task_name", AppConfig2.guideSteps.get(0).getTaskName());
                                    map.put("step", String.valueOf(AppConfig2.guideSteps.get(0).getStep()));
                                    map.put("nextstep", AppConfig2.guideSteps.get(0).getNextStep());
                                    EventTracker.onEvent("u_click_new_guide", map);
                                    // The step is removed before the dialog opens, so the next
                                    // bind shows the following step, if there is one.
                                    AppConfig2.guideSteps.remove(0);
                                    guidePopup.dismiss();
                                    showRoomDialog(getActivity(), firstGame);
                                }
                            }
                        });
                        // A full-screen, focusable popup anchored at the bottom of the fragment's
                        // root view, with outside touches enabled.
                        guidePopup = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        guidePopup.setOutsideTouchable(true);
                        guidePopup.showAtLocation(ChooseGameFragment.this.mRootView, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        }
    }

    class GameItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView coverView;
        int cornerRadius;

        public GameItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_game_name);
            coverView = (ImageView) itemView.findViewById(R.id.iv_game_cover);
            cornerRadius = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.saisai_choose_game_radio);

        }

    }

    /**
     * Adapter for the three-column grid inside the game row. bindInfo replaces games directly and
     * then calls notifyDataSetChanged.
     */
    class GameListAdapter extends RecyclerView.Adapter<GameItemHolder> {
        private List<ChooseGameInfo.GameInfo> games;

        public GameItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saisai_choose_game_list_item, parent, false);
            return new GameItemHolder(view);
        }

        public void bindItem(GameItemHolder holder, int position) {
            ChooseGameInfo.GameInfo gameInfo = games.get(position);
            holder.nameView.setText(gameInfo.getGame_name());
            // An item with id "random" gets no cover loaded, so it keeps whatever image its layout
            // provides.
            if (!"random".equals(gameInfo.get_id())) {
                ImageLoader2.loadRoundedImage(holder.coverView, gameInfo.getGame_cover(), R.drawable.feed_default_bg,
                        holder.cornerRadius, RoundCornersTransformation.CornerType.ALL, null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps in quick succession are dropped, so the dialog does not open twice.
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    // Only "match" has an action. Taps in "pay", "public" and "quick" modes do
                    // nothing.
                    switch (gameRoomType) {
                        case "match":
                            showRoomDialog(getActivity(), gameInfo);
                            break;
                        case "pay":
                            break;
                        case "public":
                            break;
                        case "quick":
                            break;
                    }
                }
            });
        }

        public GameListAdapter(List<ChooseGameInfo.GameInfo> games) {
            this.games = games;
        }

        @Override
        public GameItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(GameItemHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid instead of throwing.
            return games == null ? 0 : games.size();
        }
    }

    class ChooseGameDataLoader extends PagedListLoader<ChooseGameInfo> {

        public ChooseGameDataLoader(boolean jsAdapterMode, boolean cacheMode) {
            super(jsAdapterMode, cacheMode);
        }

        /**
         * Wraps the response into three rows, in order: a banner placeholder, a title placeholder,
         * then the parsed response itself, whose getData list fills the grid. For example, a
         * response with 7 games gives 3 rows, and the last row is a grid of 3 columns and 3 lines.
         * A parse failure is reported as game_list_load_error and returns null, as do a null body
         * and missing data.
         */
        @Override
        public List<ChooseGameInfo> parseData(JSONObject jsonObject) {

            if (jsonObject != null) {
                String content = jsonObject.toString();

                ChooseGameInfo info = null;
                try {
                    info = JsonUtils.fromJson(content, ChooseGameInfo.class);
                } catch (Exception e) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("error", e.getMessage());
                    EventTracker.onEvent("game_list_load_error", map);
                }
                if (info != null && info.getData() != null) {
                    List<ChooseGameInfo> dataLists = new ArrayList<>();
                    ChooseGameInfo bannerItem = new ChooseGameInfo();
                    bannerItem.setMessage("banner_img");
                    dataLists.add(bannerItem);
                    ChooseGameInfo titleItem = new ChooseGameInfo();
                    titleItem.setMessage("game_title");
                    dataLists.add(titleItem);
                    dataLists.add(info);
                    return dataLists;
                }
            }
            return null;
        }

        @Override
        public void onFailureData(int code, String msg) {
        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int flag, int orderType) {
            // A failure in any put is swallowed, so the body is still sent with whichever fields
            // were added.
            JSONObject params = new JSONObject();
            try {
                params.put("yid", UserManager.getInstance().getYid());
                params.put("app_version", GlobalConfig.getInstance().getAppVersion());
                params.put("room_type", gameRoomType);
                params.put("platform_name", "Android");
            } catch (Exception e) {
            }
            // The JSON object is posted as a UTF-8 JSON body.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), (params.toString()));
            return ApiClient.getInstance().api.getChooseGameList(requestBody);
        }

        @Override
        public void refreshUI(int flag, int orderType, int loadDataCount) {
            // Refreshes the whole outer list after each load, rather than only the changed range.
            ChooseGameFragment.this.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses a guide popup that is still on screen, so it is not left attached to a view
        // that is being torn down.
        if (guidePopup != null && guidePopup.isShowing()) {
            guidePopup.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void putExtraInfo(boolean isBackTrack, HashMap<String, String> map) {
        // Appends this page id to the incoming source; for example, "home" becomes
        // "home,p_choose_game". Nothing is added when the map is null or the source is empty.
        if (map != null && !TextUtils.isEmpty(localClickFrom)) {
            map.put("local_click_from", localClickFrom + "," + getPageId());
        }
    }
}
