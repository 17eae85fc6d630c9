/*
 * Handles the insertVideoPlayer JS call by asking the page's native deck, on the main thread, to
 * add a video player, then replies to the page with success or failure under the caller's
 * callbackId. The new player is given a bridge that turns its listener callbacks into JS events.
 * Each callback builds a fresh event object and a map holding the caller's data string, and
 * dispatches it to the service web view with the page index. The nested event classes supply the
 * NAME and CTRL_INDEX used by those dispatches.
 */
package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InsertVideoPlayerApi extends JsApiHandler {
    public static final String NAME = "insertVideoPlayer";
    public static final int CTRL_INDEX = 6;

    @Override
    public void invokePage(final PageWebView page, final JSONObject data, final int callbackId) {
        // Insertion happens on the main thread. A false result from the native deck is reported as
        // a failure.
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // The callbackId is passed in as the bridge's videoPlayerId. The "data" string is
                // read from the request once, at insertion, so every later event reports that same
                // value. optString gives an empty string when the key is absent.
                boolean result = page.getNativeDeck().addVideoPlayer(data, new VideoPlayerEventBridge(page, callbackId, data.optString("data")));
                if (result) {
                    InsertVideoPlayerApi.this.sendSuccess(page, callbackId);
                } else {
                    InsertVideoPlayerApi.this.sendMessage(page, callbackId, "fail:input not exists");
                }
            }
        });
    }

    /**
     * Turns player callbacks into JS events. Each event targets the app's service web view
     * together with this page's index, and carries the caller's data string.
     */
    static class VideoPlayerEventBridge implements VideoPlayerView2.VideoPlayerListener {

        private static final String TAG = "nk$if";
        /**
         * These fields are set once in the constructor. Every dispatch reads page for its target
         * and data for its payload.
         */
        PageWebView page;
        int videoPlayerId;
        String data;

        VideoPlayerEventBridge(PageWebView page, int videoPlayerId, String data) {
            this.page = page;
            this.videoPlayerId = videoPlayerId;
            // A null data string becomes empty, so every event carries a non-null "data" value.
            this.data = data == null ? "" : data;
        }

        @Override
        public void onEnded() {
            Logger.debug(TAG, "onVideoWaiting");
            // This callback sends an onVideoWaiting event whose payload holds data and the current
            // wall-clock time in milliseconds.
            JsEvent onVideoWaiting = new OnVideoWaitingEvent();
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("data", data);
            eventData.put("timeStamp", System.currentTimeMillis());
            // The target is looked up again on each dispatch through the page's interface manager
            // config, so the bridge never stores the service web view itself.
            onVideoWaiting.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex()).setData(eventData).dispatch();
        }

        /**
         * Only logged. No event is dispatched for this callback.
         */
        @Override
        public void onEvent(String msg) {
            Logger.debug(TAG, "onVideoError");
        }

        @Override
        public void onPlay() {
            Logger.debug(TAG, "onVideoPlay");
            // Sends onVideoPlay with data and a millisecond timestamp.
            JsEvent onPlayEvent = new OnVideoPlayEvent();
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("data", data);
            eventData.put("timeStamp", System.currentTimeMillis());
            onPlayEvent.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex()).setData(eventData).dispatch();
        }

        @Override
        public void onProgress(int position, int duration) {
            Logger.debug(TAG, "onVideoTimeUpdate=" + position + ";" + duration);
            // Unlike the play, pause and waiting events, this payload has no timeStamp. It carries
            // only data, position and duration.
            JsEvent onTimeUpdate = new OnVideoTimeUpdateEvent();
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("data", data);
            // Both values are divided by 1000 with integer division, so fractions are dropped. For
            // example, position 65432 becomes 65.
            eventData.put("position", position / 1000);
            // Java integer division truncates toward zero, so a negative value is rounded up. For
            // example, -1500 becomes -1.
            eventData.put("duration", duration / 1000);
            onTimeUpdate.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex()).setData(eventData).dispatch();
        }

        @Override
        public void onTap() {
            Logger.debug(TAG, "onVideoEnded");
            // onTap sends an onVideoEnded event whose payload holds only data, with no timestamp.
            JsEvent onVideoEnded = new OnVideoEndedEvent();
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("data", data);
            onVideoEnded.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex()).setData(eventData).dispatch();
        }

        @Override
        public void onPlayStateChanged(boolean isPlaying, int errCode) {
            Logger.debug(TAG, "onVideoClickDanmuBtn=" + isPlaying + ";" + errCode);
            // isPlaying and errCode appear only in the log line. The onVideoClickDanmuBtn payload
            // carries data alone.
            JsEvent onClickDanmuBtn = new OnVideoClickDanmuBtnEvent();
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("data", data);
            onClickDanmuBtn.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex()).setData(eventData).dispatch();
        }

        /**
         * The reported videoPlayerId is the callback argument, not the bridge's own field of the
         * same name.
         */
        @Override
        public void onFullScreenChanged(int videoPlayerId, boolean fullScreen, int direction) {
            Logger.debug(TAG, "onVideoFullScreenChange=" + fullScreen + ";" + direction + ";" + videoPlayerId);
            JsEvent onFullScreen = new OnVideoFullScreenChangeEvent();
            // The payload has four keys: data, the fullScreen flag, direction as received, and the
            // callback's player id.
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("data", data);
            eventData.put("fullScreen", fullScreen);
            eventData.put("direction", direction);
            eventData.put("videoPlayerId", videoPlayerId);
            onFullScreen.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex()).setData(eventData).dispatch();
        }

        @Override
        public void onFullScreenToggle() {
            Logger.debug(TAG, "onVideoPause");
            // onFullScreenToggle sends onVideoPause with data and a millisecond timestamp, the
            // same shape as the play event.
            JsEvent onPauseEvent = new OnVideoPauseEvent();
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("data", data);
            eventData.put("timeStamp", System.currentTimeMillis());
            onPauseEvent.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex()).setData(eventData).dispatch();
        }
    }


    /**
     * Each event type is identified to the JS side by its NAME and CTRL_INDEX.
     */
    public static class OnVideoClickDanmuBtnEvent extends JsEvent {
        public static final String NAME = "onVideoClickDanmuBtn";
        public static final int CTRL_INDEX = /*on click danmu button*/131;
    }

    public static class OnVideoEndedEvent extends JsEvent {
        public static final String NAME = "onVideoEnded";
        public static final int CTRL_INDEX = /*on video ended*/138;
    }

    public static class OnVideoFullScreenChangeEvent extends JsEvent {
        public static final String NAME = "onVideoFullScreenChange";
        public static final int CTRL_INDEX = /*on fullscreen toggled*/130;
    }

    public static class OnVideoPauseEvent extends JsEvent {
        public static final String NAME = "onVideoPause";
        public static final int CTRL_INDEX = 128;
    }

    public static class OnVideoPlayEvent extends JsEvent {
        public static final String NAME = "onVideoPlay";
        public static final int CTRL_INDEX = 127;
    }

    public static class OnVideoTimeUpdateEvent extends JsEvent {
        public static final String NAME = "onVideoTimeUpdate";
        public static final int CTRL_INDEX = 127;
    }

    public static class OnVideoWaitingEvent extends JsEvent {
        public static final String NAME = "onVideoWaiting";
        public static final int CTRL_INDEX = 350;
    }
}
