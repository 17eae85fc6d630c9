/*
 * Handles taps on video feed items by logging a click event and then taking one of three paths:
 * warning that no source exists, opening a source directly, or launching the source-and-episode
 * picker. The path depends on the item's channel and on whether its first source carries episode
 * data. getVisibleSources ranks sources by whether each can be started now, through a web protocol
 * or an installed plugin, and keeps the first show_source_num of them. That ranked list feeds the
 * direct-open path for the comic, radio and novel channels.
 */
package IxdaLor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import c.l.a.R;
import c.l.a.gson.VideoListBean;
import c.l.a.gson.VideoListItem;
import c.l.a.video.VideoFilterActivity;
import c.l.a.video.VideoSelectSourceAndEpisodeActivity;
import c.l.a.views.DialogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoClickHelper {

    public static boolean enabled;

    /**
     * Logs the feed's "more" click with the section and the key as title, then opens the filter
     * page. The key is used only for the event.
     */
    public static void openMoreVideos(Context context, String videoType, String resourceId, String key,
                                      String backgroundUrl, String videoDesc) {

        //埋点
        HashMap<String, String> statParams = StatParamsBuilder.buildStatParams(null, "p_feed_entertainment_all", null,
                "i_entertainment_more", null);
        statParams.put("section", videoType);
        statParams.put("title", key);
        EventTracker.onEvent("u_click_entertainment_more", statParams);

        VideoFilterActivity.start(context,videoType, resourceId, backgroundUrl, videoDesc);
    }

    /**
     * 启动视频选集播放界面
     */
    public static void onVideoClick(Context context, VideoListBean videoListBean, String from, VideoListItem videoListItem
            , String channelType
                                    ) {
        // videoListBean must be non-null, because toString is called on it here before any check.
        String logMessage = "videoClick " + "  videoListBean=" + videoListBean.toString() + "  from=" + from;

        List<VideoListBean.SourceListBean> source_lists = videoListBean.getSource_list();

        //埋点
        if (null != videoListItem) {
            // The cover click is logged here only when a list item is given. The empty, no-episode
            // and episode branches below each log again with their own parameters.
            HashMap<String, String> statParams = StatParamsBuilder.buildStatParams(null, null, "m_feed_entertainment_source",
                    "i_entertainment_feed", videoListBean.position+"");
            statParams.put("type", videoListItem.channel);
            statParams.put("tab_name", videoListItem.tabName);
            statParams.put("title", videoListBean.getTitle());
            EventTracker.onEvent("u_click_entertainment_cover", statParams);
        }

        // With no sources at all, the user sees a dialog and the click is logged with a from tag,
        // such as "feed,vid:123,pos:4" for position 4, before returning.
        if (null == source_lists || source_lists.size() == 0) {
            //提醒用户不能播放
            Dialog dialog = DialogUtil.getDialogType1(context, R.drawable.excl_point_icon, "",
                    context.getString(R.string.video_source_empty),
                    context.getString(R.string.ok), null, null);
            dialog.show();

            Map<String,String> params = new HashMap<>();
            params.put("from", VideoListUtils.buildFromTag(from, videoListBean.getVideo_id(), null, videoListBean
                    .position));
            EventTracker.onEvent("u_click_entertainment_cover",params);
            return;
        }

        // This is read before any sorting, so for channels other than comic, radio and novel the
        // episode check uses the source list in the order it was delivered.
        VideoListBean.SourceListBean firstSourceListBean = source_lists.get(0);
        if (("comic".equals(videoListBean.getVideo_channel())) ||
                ("fmradio".equals(videoListBean.getVideo_channel())) ||
                ("novel".equals(videoListBean.getVideo_channel()))) {
            //动漫、电台、小说，直接打开排序后的第一个播放源，不显示选集列表
            List<VideoListBean.SourceListBean> toShowSourceLists = getVisibleSources
                    (videoListBean);
            // With show_source_num of 0 the visible list is empty, so the first sorted source is
            // used; a negative value makes subList throw.
            VideoListBean.SourceListBean toPlaySourceListBean = toShowSourceLists.isEmpty()
                    ? source_lists.get(0) : toShowSourceLists.get(0);
            VideoSourceOpener.openSource(context, toPlaySourceListBean, videoListBean, from, channelType);
        } else {

            // Only the first source's episode list decides between opening the source directly and
            // showing the episode picker.
            List<?> episodeBeans = firstSourceListBean.getEpisode_info();
            if (null == episodeBeans || episodeBeans.size() == 0) {
                //如果第一个播放源没有剧集信息，则直接打开播放源
                HashMap<String, String> statParams = StatParamsBuilder.buildStatParams(null, null,
                        "m_feed_entertainment_source",
                        "i_entertainment_feed", videoListBean.position+"");
                statParams.put("feed_id", videoListBean.getVideo_id());
                statParams.put("section", videoListBean.getVideo_channel());
                EventTracker.onEvent("u_click_entertainment_cover", statParams);
                new VideoSourceOpener(context).open(videoListBean, videoListBean.getVideo_channel(), from, channelType);
            } else {
                //选集播放
                HashMap<String, String> statParams = StatParamsBuilder.buildStatParams(null, null,
                        "m_feed_entertainment_source",
                        "i_entertainment_feed", videoListBean.position+"");
                statParams.put("feed_id", videoListBean.getVideo_id());
                statParams.put("section", videoListBean.getVideo_channel());
                EventTracker.onEvent("u_click_entertainment_cover", statParams);
                // The picker receives the whole bean, its channel and the channel type. setFrom
                // adds the from tag before the activity starts with custom enter and exit
                // animations.
                Intent intent = new Intent(context, VideoSelectSourceAndEpisodeActivity.class);
                intent.putExtra("video_list_bean", videoListBean);
                intent.putExtra("video_type", videoListBean.getVideo_channel());
                intent.putExtra("channel_type", channelType);
                VideoSelectSourceAndEpisodeActivity.setFrom(intent, from, null);
                ActivityCompat.startActivity(context, intent, ActivityOptionsCompat.makeCustomAnimation
                        (context, R.anim.video_select_source_in, R.anim.video_select_source_out)
                        .toBundle());
            }
        }
    }


    /**
     * 按播放源是否可用（网页或已安装）选取排序号排序后，返回应该显示的播放源列表
     */
    public static List<VideoListBean.SourceListBean> getVisibleSources(VideoListBean videoListBean) {
        List<VideoListBean.SourceListBean> sourceListBeans = videoListBean.getSource_list();
        int showSourceNum = videoListBean.getShow_source_num();

        // Sorts in ascending order of an effective rank. A source whose start protocol begins with
        // "web", or whose plugin is installed, uses sort_no; any other source uses
        // uninstall_sort_no. For example, a web source with sort_no 3 and an uninstalled app
        // source with uninstall_sort_no 1 put the app source first. A failed plugin check counts
        // as not installed, and each start protocol must be non-null.
        Collections.sort(sourceListBeans, new Comparator<VideoListBean.SourceListBean>() {

            @Override
            public int compare(VideoListBean.SourceListBean a, VideoListBean.SourceListBean b) {

                boolean isAInstalled = false;
                try {
                    isAInstalled = PluginManager2.getInstance().isPluginInstalled(a.getPackage_name());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isBInstalled = false;
                try {
                    isBInstalled = PluginManager2.getInstance().isPluginInstalled(b.getPackage_name());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String aProtocol = a.getStart_protocol();
                String bProtocol = b.getStart_protocol();
                int aSort = ((aProtocol.startsWith("web") || isAInstalled) ?
                        a.getSort_no() : a.getUninstall_sort_no());
                int bSort = ((bProtocol.startsWith("web") || isBInstalled) ?
                        b.getSort_no() : b.getUninstall_sort_no());

                // Compares explicitly instead of subtracting, so extreme sort numbers cannot
                // overflow into a wrong sign.
                if (aSort > bSort) {
                    return 1;
                } else if (aSort < bSort) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // With 5 sources and show_source_num 3, the first three ranked sources come back as a
        // subList view backed by the sorted list. With 3 or fewer sources, the whole list is
        // returned.
        if (sourceListBeans.size() > showSourceNum) {
            return sourceListBeans.subList(0, showSourceNum);
        } else {
            return sourceListBeans;
        }
    }
}
