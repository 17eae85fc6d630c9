/*
 * Shows the video topics of one video type as a vertical list, loaded 8 topics per page. The
 * loader posts the plugin info with the page index, size and video type, and parseData turns each
 * topic into several list items whose view_type picks the row layout. Each topic first gets a
 * header (type 1). A "left_swipe" topic then gets one swipe row (type 3), and a
 * "left_picture_right_word" topic one picture-and-text row (type 4). Any other topic gets an
 * optional big-picture item (type 2) followed by grid rows (5, 6 or 7) of two or three videos
 * each.
 */
package IxdaLor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.gson.VideoEntry;
import c.l.a.gson.VideoListBean;
import c.l.a.gson.VideoListItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import retrofit2.Call;

/**
 * @ClassName: VideoTopicListFragment
 * @Description: 视频专题列表 视图
 */
public class VideoTopicListFragment extends BaseListFragment {
    private TopicDataLoader dataLoader;
    /**
     * Protected so subclasses can read it; EntertainmentGroupFragment sends it in its params.
     */
    protected String videoType = "";
    private String fromSource;
    private String tabName = "";
    private String channelType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, so these fields are not yet set while the base class's
        // creation steps run.
        videoType = getArguments().getString("key_video_type");
        fromSource = getArguments().getString("key_from");
        tabName = getArguments().getString("tab_name");
        channelType = getArguments().getString("channel_type");
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    @Override
    public View getNoDataView() {
        return null;
    }

    @Override
    public BaseRecyclerAdapter onCreateAdapter() {
        // The adapter gets the source and channel type that onCreate read from the arguments.
        return new VideoListAdapter(getActivity(), dataLoader, fromSource, channelType);
    }

    @Override
    public BaseListLoader onCreateDataLoader() {
        // No cache, JSON parsing on, 8 topics per page.
        dataLoader = new TopicDataLoader(false, true, 8);
        return dataLoader;
    }


    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void addTopView(RelativeLayout topView) {
        super.addTopView(topView);
        // Cleared after the base class has added its top view.
        shapeAwaysShow = false;
    }

    @Override
    public BaseView getBottomLoadingView() {
        return null;
    }


    class TopicDataLoader extends PagedListLoader<VideoListItem> {

        public TopicDataLoader(boolean isNeedCache, boolean isNeedParseJson, int itemCount) {
            super(isNeedCache, isNeedParseJson, itemCount);
        }

        @Override
        public void onFailureData(int request, String msg) {
            // The offline toast shows only when the network is down and some items are already
            // listed, and it is posted through the handler.
            if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext()) && getDataCount() != 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(), getString(R.string.no_errow_network), Toast.LENGTH_SHORT);
                    }
                });
            }

        }

        @Override
        public Call<ResponseBody> getResponseBodyCall(int pageIndex, int pageSize) {
            // The body holds only the plugin info; paging and video type go as separate string
            // values.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), VideoListUtils.getPluginInfo());
            return ApiClient.getInstance().api.requestVideoList(requestBody, UserManager.getInstance().getUserToken(), "" + pageIndex, "" + pageSize, videoType);
        }

        @Override
        public void refreshUI(int i, int data, int total) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public List<VideoListItem> parseData(JSONObject jsonObject) {
            // Stays null when the response is null, the code is not "success", the entry cannot be
            // parsed, or the data list is null.
            List<VideoListItem> volist = null;
            if (jsonObject != null) {
                String code = jsonObject.optString("code");
                boolean hasMore = jsonObject.optBoolean("has_more");
                if ("success".equals(code)) {
                    VideoEntry videoEntry = JsonUtils.fromJson(jsonObject.toString(), VideoEntry.class);
                    if (videoEntry != null) {

                        List<VideoEntry.VideoDataBean> datas = videoEntry.getData();
                        // No more pages and an empty data list show the "no more data" notice and
                        // return null.
                        if (!hasMore && (datas == null || datas.size() == 0)) {
                            showNoMoreData();
                            return null;
                        }
                        if (datas != null) {
                            volist = new ArrayList<>();
                            final int topics = datas.size();

                            for (int i = 0; i < topics; i++) {
                                VideoEntry.VideoDataBean videoDataBean = datas.get(i);
                                VideoListItem showTopic = new VideoListItem();
                                // Every topic begins with a header item carrying its name and its
                                // show-more flag.
                                showTopic.view_type = 1;
                                showTopic.title = videoDataBean.getTopic_name();
                                showTopic.show_more = videoDataBean.isShow_more();
                                showTopic.channel = videoDataBean.getChannel();
                                showTopic.tabName = tabName;
                                showTopic.topicName = videoDataBean.getTopic_name();
                                volist.add(showTopic);
                                if ("left_swipe".equals(videoDataBean.getShow_mode())) {
                                    VideoListItem vTypeVideoList = new VideoListItem();
                                    vTypeVideoList.view_type = 3;
                                    vTypeVideoList.title = videoDataBean.getTopic_name();
                                    vTypeVideoList.channel = videoDataBean.getChannel();
                                    vTypeVideoList.tabName = tabName;
                                    vTypeVideoList.topicName = videoDataBean.getTopic_name();
                                    // The whole video list of the topic goes into this one swipe
                                    // row.
                                    vTypeVideoList.setData(videoDataBean.getVideo_list());
                                    volist.add(vTypeVideoList);
                                } else if ("left_picture_right_word".equals(videoDataBean.getShow_mode())) {
                                    VideoListItem hTypeVideoList = new VideoListItem();
                                    hTypeVideoList.view_type = 4;
                                    hTypeVideoList.title = videoDataBean.getTopic_name();
                                    hTypeVideoList.channel = videoDataBean.getChannel();
                                    hTypeVideoList.tabName = tabName;
                                    hTypeVideoList.topicName = videoDataBean.getTopic_name();
                                    // The whole video list goes into this one picture-and-text
                                    // row.
                                    hTypeVideoList.setData(videoDataBean.getVideo_list());
                                    volist.add(hTypeVideoList);
                                } else {
                                    int topicCount = 0;
                                    List<VideoListBean> videoList = videoDataBean.getVideo_list();
                                    if (videoList != null) {
                                        topicCount = videoList.size();
                                        if (topicCount > 0) {
                                            VideoListBean firstVideo = videoList.get(0);
                                            int index = 0;
                                            // If the first video is marked big-picture it gets its
                                            // own item, and the grid starts from the second video.
                                            if (firstVideo.isIs_big_pic()) {
                                                VideoListItem bigVideo = new VideoListItem();
                                                bigVideo.view_type = 2;
                                                bigVideo.title = firstVideo.getTitle();
                                                bigVideo.channel = videoDataBean.getChannel();
                                                bigVideo.tabName = tabName;
                                                bigVideo.topicName = videoDataBean.getTopic_name();
                                                bigVideo.setOneData(firstVideo);
                                                volist.add(bigVideo);
                                                index = 1;
                                            }

                                            // only the big picture is left, no grid rows
                                            if (index != 0 && topicCount < 2) {
                                                // Skips the grid for this topic; its header and
                                                // big-picture item are already in the list.
                                                continue;
                                            }
                                            // The span follows the first grid video: vertical
                                            // gives 3 per row, anything else 2.
                                            int span =
                                                    videoList.get(index).isIs_vertical() ? 3 : ((2));
                                            // rows are built from the videos after the big picture
                                            if (index != 0) {
                                                videoList = videoList.subList(1, topicCount);
                                            }
                                            int otherItemCount = videoList.size();
                                            // Example: nine videos with a big picture first leave
                                            // eight grid videos; with span 3 that is h = 2 full
                                            // rows, videos 0-2 and 3-5, and left = 2 videos, 6-7,
                                            // for a shorter last row.
                                            int left = otherItemCount % span;
                                            int h = otherItemCount / span;
                                            for (int j = 0; j < h; j++) {
                                                VideoListItem list = new VideoListItem();
                                                // The row type follows the first grid video, like
                                                // the span. It is
                                                // 5 for horizontal, 6 for vertical, and 7 for
                                                // vertical fmradio.
                                                int itemType = ((videoList.get(0).isIs_vertical()) ? ("fmradio".equals(videoList.get(0).getVideo_channel()) ? 7 : 6)
                                                        : 5);
                                                list.view_type = itemType;
                                                // Each grid row carries the title of the topic's
                                                // first video, even when that video is the big
                                                // picture.
                                                list.title = firstVideo.getTitle();
                                                list.channel = videoDataBean.getChannel();
                                                list.tabName = tabName;
                                                list.topicName = videoDataBean.getTopic_name();
                                                list.setData(videoList.subList(span * j, span * (j + 1)));
                                                // Only full rows get a position: the topic index
                                                // plus the row index.
                                                list.position = i + j;
                                                volist.add(list);
                                            }
                                            if (left > 0) {
                                                VideoListItem list = new VideoListItem();
                                                int itemType = ((videoList.get(0).isIs_vertical()) ? ("fmradio".equals(videoList.get(0).getVideo_channel()) ? 7 : 6)
                                                        : 5);
                                                list.view_type = itemType;
                                                list.title = firstVideo.getTitle();
                                                list.channel = videoDataBean.getChannel();
                                                list.tabName = tabName;
                                                list.topicName = videoDataBean.getTopic_name();
                                                // The last row holds the remaining videos, fewer
                                                // than the span.
                                                list.setData(videoList.subList(otherItemCount - left, otherItemCount));
                                                volist.add(list);
                                            }

                                        }
                                    }


                                }

                            }

                            // Returned after every topic is processed; when more pages remain but
                            // this page has no topics, the list is empty rather than null.
                            return volist;
                        }
                    }

                }
            }

            return null;
        }
    }
}
