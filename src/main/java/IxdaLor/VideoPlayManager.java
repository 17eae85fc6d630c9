/*
 * Keeps a process-wide record of feed videos. For each video key it loads playable URLs once on a
 * background thread, maps the first URL back to its key, and tells every registered callback
 * whether the response parsed. Play and detach moments are reported through DynamicFeedLoader with
 * the video's feed item: play from updateLastClickVideo, detach when a bound RecyclerView detaches
 * the row holding the current non-fullscreen player. State lives in concurrent maps on the
 * singleton plus two static ids, and clear resets all of it.
 */
package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.presenters.FeedHelper;
import c.l.a.utils.GlobalConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlayManager {
    /**
     * Created lazily by getInstance under instanceLock. The null check is repeated inside the lock
     * so that only one thread constructs it.
     */
    private static VideoPlayManager instance;
    private static final byte[] instanceLock = new byte[0];
    public Map<String, VideoInfo> videoInfos = new ConcurrentHashMap<>();
    /**
     * Only each video's first URL is entered here, so a lookup with any other URL of the same
     * video returns null.
     */
    public Map<String, String> urlToVideoKey = new ConcurrentHashMap<>();
    public static String lastClickVideoKey = "";
    public static String nowPlayVideoId = "";

    public final Map<String, BooleanCallback> playingCalls = new ConcurrentHashMap<>();

    private VideoPlayManager(){
        // Field initializers, including userAction declared further down, run before this body, so
        // the VideoUserAction passed here is already built.
        VideoConfig.setJzUserAction(userAction);
    }

    public static VideoPlayManager getInstance(){
        if (instance == null){
            synchronized (instanceLock){
                if (instance == null){
                    instance = new VideoPlayManager();
                }
            }
        }
        return instance;
    }

    public void bindRecyclerView(RecyclerView recyclerView){
        if (recyclerView != null){
            // Each call adds another listener, and none is removed here.
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    VideoConfig videoConfig = view.findViewById(R.id.videoplayer);
                    if (videoConfig != null){
                        // 检查当前播放的页面是视频，并且全屏了，这个时机回调，就不管了
                        boolean videoPage = VideoPlayerUtils.containsDataSource(videoConfig.dataSourceObjects, VideoMediaManager.getCurrentDataSource());
                        if (videoPage){
                            VideoConfig videoPlayer = VideoPlayerManager.getCurrentPlayer();
                            // 2: fullscreen
                            if (videoPlayer != null && videoPlayer.currentScreen != 2){
                                VideoConfig.releaseAllVideos();

                                try {
                                    String url = (String) videoConfig.getCurrentUrl();
                                    String videoKey = VideoPlayManager.this.getVideoKeyByUrl(url);
                                    VideoPlayManager.this.reportDetachEvent(videoKey);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void updateLastClickVideo(String videoId){
        // After clicks on A and then B, lastClickVideoKey is A and nowPlayVideoId is B.
        lastClickVideoKey = nowPlayVideoId;
        nowPlayVideoId = videoId;

        VideoInfo videoInfo = videoInfos.get(nowPlayVideoId);
        if (videoInfo != null && videoInfo.feedItem != null){
            // Code 1 is sent here and code 2 from reportDetachEvent. Nothing is sent for a key
            // that loadVideoUrls never stored.
            DynamicFeedLoader.getInstance().trackNewsEvent(AppBoxApplication.getHostContext() , FeedHelper.FeedItem.toString(videoInfo.feedItem) , 1);
        }
    }

    public void reportDetachEvent(String videoId){
        VideoInfo videoInfo = videoInfos.get(videoId);
        if (videoInfo != null && videoInfo.feedItem != null){
            DynamicFeedLoader.getInstance().trackNewsEvent(AppBoxApplication.getHostContext() , FeedHelper.FeedItem.toString(videoInfo.feedItem) , 2);
        }
    }

    private VideoUserAction userAction = new VideoUserAction();

    public String getVideoKeyByUrl(String url){
        return urlToVideoKey.get(url);
    }

    public String getVideoUrl(String videoKey){
        VideoInfo videoInfo = videoInfos.get(videoKey);
        // URLs are stored in the order mp4 SD, mp4 HD, m3u8 SD, m3u8 HD, with empty ones skipped,
        // so this is the first non-empty one of those. It is null while a load is running or after
        // one failed.
        if (videoInfo != null && videoInfo.urls.size() > 0){
            return videoInfo.urls.get(0);
        }
        return null;
    }

    public void loadVideoUrls(final String videoKey, final String url, final FeedHelper.FeedItem feedItem){
        // Any existing entry, including one still loading, stops a second request for the same
        // key.
        if (videoInfos.get(videoKey) != null){
            return;
        }

        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.feedItem = feedItem;
        // Storing the entry before the thread starts lets concurrent calls see it. Its URL list
        // stays empty until parsing finishes.
        this.videoInfos.put(videoKey, videoInfo);
        PriorityThreadFactory.newNamedThread("getVideoUrl", new Runnable() {
            @Override
            public void run() {
                String result = HttpSender.requestSync(url, GlobalConfig.getInstance().requestConfig);
                // An empty response drops the entry so a later call can retry. This return skips
                // the finally block, so callbacks are notified of the failure here.
                if (TextUtils.isEmpty(result)){
                    VideoPlayManager.this.videoInfos.remove(videoKey);
                    for (BooleanCallback call : VideoPlayManager.this.playingCalls.values()){
                        call.call(false);
                    }
                    return;
                }

                // success becomes true once all four fields have been read, whether or not any of
                // them was non-empty.
                boolean success = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    JSONArray videoList = dataObj.optJSONArray("videos");
                    // Only the first video in the list is used. A missing data object or videos
                    // array throws and ends in the catch, which removes the entry.
                    JSONObject object = videoList.optJSONObject(0);
                    String mp4sdUrl = object.optString("mp4SdUrl");
                    String mp4HdUrl = object.optString("mp4HdUrl");
                    String m3u8SdUrl = object.optString("m3u8SdUrl");
                    String m3u8HdUrl = object.optString("m3u8HdUrl");
                    if (!TextUtils.isEmpty(mp4sdUrl)){
                        videoInfo.urls.add(mp4sdUrl);
                    }
                    if (!TextUtils.isEmpty(mp4HdUrl)){
                        videoInfo.urls.add(mp4HdUrl);
                    }
                    if (!TextUtils.isEmpty(m3u8SdUrl)){
                        videoInfo.urls.add(m3u8SdUrl);
                    }
                    if (!TextUtils.isEmpty(m3u8HdUrl)){
                        videoInfo.urls.add(m3u8HdUrl);
                    }
                    success = true;
                    if (videoInfo.urls.size() > 0){
                        VideoPlayManager.this.urlToVideoKey.put(videoInfo.urls.get(0), videoKey);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    VideoPlayManager.this.videoInfos.remove(videoKey);
                } finally {
                    // 通知所有回调加载结果
                    Iterator<Map.Entry<String, BooleanCallback>> iterator = VideoPlayManager.this.playingCalls.entrySet().iterator();
                    // Every registered callback gets the result, whatever key it was waiting for,
                    // and the callbacks run on this worker thread.
                    while (iterator.hasNext()){
                        Map.Entry<String, BooleanCallback> entry = iterator.next();
                        BooleanCallback call = entry.getValue();
                        call.call(success);
                    }
                }

            }
        }).start();
    }

    public void addCall(BooleanCallback call){
        // Two callbacks with the same hashCode share a key, so adding one replaces the other, and
        // removing either one drops the entry.
        String key = "" + call.hashCode();
        this.playingCalls.put(key, call);

    }

    public void removeCall(BooleanCallback call){
        String key = "" + call.hashCode();
        this.playingCalls.remove(key);

    }

    public void clear(){
        // The static ids are reset as well, so the instance state and the static ids start fresh
        // together.
        videoInfos.clear();
        playingCalls.clear();
        urlToVideoKey.clear();
        lastClickVideoKey = "";
        nowPlayVideoId = "";
    }

    /**
     * urls is filled only by the loader thread, in the order that getVideoUrl relies on.
     */
    public static class VideoInfo{
        public FeedHelper.FeedItem feedItem;
        public List<String> urls = new ArrayList<>();
    }
}
