/*
 * Shows the user's video play history in a swipe-to-refresh list and lets the user select and
 * delete entries. loadHistory posts plugin info with the user token, parses the "data" array into
 * VideoListBean items, and switches between the list and an empty view, enabling the edit button
 * only when there are items. The edit button toggles an edit mode in which the adapter reports
 * selections back through a listener. Delete sends the selected ids to the server, then reloads
 * the list and leaves edit mode whether the call succeeds or fails.
 */
package c.l.a.video.history;

import IxdaLor.ApiClient;
import IxdaLor.JsonUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.StringUtils;
import IxdaLor.ToastUtils;
import IxdaLor.UserManager;
import IxdaLor.VideoHistoryAdapter;
import IxdaLor.VideoListUtils;
import IxdaLor.TypeReference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.gson.VideoListBean;
import c.l.a.views.AppBoxBaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoHistoryActivity extends AppBoxBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Its visibility doubles as the edit mode flag: GONE means normal mode and VISIBLE means edit
     * mode.
     */
    View actionField;
    private TextView selectAllView;
    TextView deleteView;
    TextView rightButton;
    private View emptyView;
    VideoHistoryAdapter adapter;
    private String channelType = "";
    private ArrayList<VideoListBean> videoList = new ArrayList<>();
    /**
     * Replaced by whatever list the adapter's selection listener last reported, and read by the
     * delete action.
     */
    ArrayList<VideoListBean> selectedVideos = new ArrayList<>();
    public static void launch(Context context, String from, String channelType) {
        Intent intent = new Intent(context, VideoHistoryActivity.class);
        // The caller's source tag is extended, so "feed,feed_comedy" becomes
        // "feed,feed_comedy,feed_history".
        setFrom(intent, from + ",feed_history", null);

        intent.putExtra("channel_type", channelType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read after super.onCreate; a null or blank channel skips the channel and float window
        // setup.
        channelType = getIntent().getStringExtra("channel_type");
        if (StringUtils.isNotBlank(channelType)) {
            setChannel_type(channelType);
            setShowReadFloatWindow(true);
        }
        setContentView(R.layout.layout_video_history_activity);
        ((TextView) findViewById(R.id.title)).setText("播放记录");
        findViewById(R.id.back).setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);

        emptyView = findViewById(R.id.empty_tag);

        actionField = findViewById(R.id.action_field);
        selectAllView = (TextView) findViewById(R.id.select_all);
        selectAllView.setOnClickListener(this);
        deleteView = (TextView) findViewById(R.id.delete);
        deleteView.setOnClickListener(this);


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the channel type and source tag before any data arrives; loadHistory
        // fills it in later.
        adapter = new VideoHistoryAdapter(this);
        adapter.setChannelType(channelType);
        recyclerView.setAdapter(adapter);
        adapter.feedFrom = mFrom;
        adapter.notifyDataSetChanged();

        // Each selection change puts the count into the delete label, so three selected items show
        // "删除(3)", and stores the list for the delete action.
        adapter.setOnSelectionChangeListener(new VideoHistoryAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(ArrayList<VideoListBean> selectedVideos) {
                deleteView.setText("删除(" + selectedVideos.size() + ")");
                VideoHistoryActivity.this.selectedVideos = selectedVideos;
            }
        });

        // The first load starts right away and shows the refresh spinner.
        loadHistory();
    }

    @Override
    public String getPageId() {
        return "p_feed_history";
    }

    final void loadHistory() {
        refreshLayout.setRefreshing(true);

        // The request body is the JSON string from VideoListUtils.getPluginInfo, and the user
        // token is passed as a separate argument.
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody postBody = RequestBody.create(JSON, VideoListUtils.getPluginInfo());
        ApiClient.getInstance().api.getVideoHistory(postBody, UserManager.getInstance().getToken())
                .enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String bodyData) {
                        try {
                            // The spinner is stopped first, so it also stops when the parsing
                            // below throws.
                            refreshLayout.setRefreshing(false);
                            JSONObject object = new JSONObject(bodyData);
                            // A missing "data" key or bad JSON throws and is handled like a
                            // failed request, showing the empty state.
                            String dataStr = object.getString("data");
                            // The parsed list replaces videoList and goes to the adapter. A null
                            // result makes size() throw, which leads to the catch and the empty
                            // state.
                            videoList = (ArrayList) JsonUtils.fromJson(dataStr, new TypeReference<List<VideoListBean>>() {
                            }.type);
                            adapter.setData(videoList);
                            // A non-empty list shows the recycler view and enables the edit button
                            // in its active color; an empty one shows the empty view and disables
                            // the button in the disabled color.
                            if (videoList.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                rightButton.setEnabled(true);
                                rightButton.setTextColor(Color.parseColor("#FF7363FF"));
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);

                                rightButton.setEnabled(false);
                                rightButton.setTextColor(Color.parseColor("#FFC9C9C9"));
                            }
                        } catch (Exception e) {
                            // Any parsing error gets the same empty state and disabled edit button
                            // as an empty list.
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                            rightButton.setEnabled(false);
                            rightButton.setTextColor(Color.parseColor("#FFC9C9C9"));
                        }
                    }

                    @Override
                    public void OnFailed(int errorCode, String errorMsg) {
                        // A failed request does not clear the adapter's data; it hides it behind
                        // the empty view and disables editing.
                        refreshLayout.setRefreshing(false);
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                        rightButton.setEnabled(false);
                        rightButton.setTextColor(Color.parseColor("#FFC9C9C9"));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.btn_right) {
            // Entering edit mode shows the action bar and relabels the button "完成". Leaving it
            // restores "编辑", clears the adapter's selection, and resets the delete label to show
            // no count.
            if (actionField.getVisibility() == View.GONE) {
                actionField.setVisibility(View.VISIBLE);
                adapter.setEditMode(true);
                rightButton.setText("完成");
            } else {
                actionField.setVisibility(View.GONE);
                adapter.setEditMode(false);
                rightButton.setText("编辑");
                adapter.clearSelection();
                deleteView.setText("删除");
            }
        } else if (id == R.id.select_all) {
            // Selecting every item is handled inside the adapter.
            adapter.selectAll();
        } else if (id == R.id.delete) {
            // With nothing selected, delete does nothing.
            if (selectedVideos.size() > 0) {
                try {
                    JSONArray ids = new JSONArray();
                    // Each selected video becomes one object holding its video_id and
                    // video_channel, so two selections give a two-element JSON array as the body.
                    for (int i = 0; i < selectedVideos.size(); i++) {
                        VideoListBean video = selectedVideos.get(i);
                        JSONObject object = new JSONObject();
                        object.put("video_id", video.getVideo_id());
                        object.put("video_channel", video.getVideo_channel());
                        ids.put(object);
                    }
                    MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                    RequestBody postBody = RequestBody.create(JSON, ids.toString());

                    // The request carries the array body, the user token and the literal "delete".
                    ApiClient.getInstance().api.removeVideoHistory(postBody, UserManager.getInstance().getToken(), "delete")
                            .enqueue(new ResponseCallback() {
                                @Override
                                public void OnSucceed(String bodyData) {
                                    // On success the list is reloaded and edit mode is left, the
                                    // same reset as a second tap on the edit button.
                                    loadHistory();
                                    actionField.setVisibility(View.GONE);
                                    adapter.setEditMode(false);
                                    rightButton.setText("编辑");
                                    adapter.clearSelection();
                                    deleteView.setText("删除");
                                }

                                @Override
                                public void OnFailed(int errorCode, String errorMsg) {
                                    // On failure a toast shows the error code, then the same
                                    // reload and reset run, so the list again shows what the
                                    // server returns.
                                    ToastUtils.showToast(VideoHistoryActivity.this, "删除失败，code=" + errorCode, Toast.LENGTH_SHORT);

                                    loadHistory();
                                    actionField.setVisibility(View.GONE);
                                    adapter.setEditMode(false);
                                    rightButton.setText("编辑");
                                    adapter.clearSelection();
                                    deleteView.setText("删除");
                                }
                            });
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Swipe-to-refresh reloads the list with the same request as the first load.
     */
    @Override
    public void onRefresh() {
        loadHistory();
    }

    /**
     * onPause and onResume only call the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
