/*
 * Extends the topic list page with an exposure tracker that runs while the page is both resumed
 * and visible, and is paused and committed whenever the page is hidden or paused. The tracker is
 * built lazily on the first resume, so visibility changes that come earlier do nothing. getParams
 * sends the video type and, once the tracker exists, its exposure count, then calls report on it.
 */
package IxdaLor;

import java.util.HashMap;

/**
 * @ClassName: EntertainmentGroupFragment
 * @Description: 视频分组视图
 */
public class EntertainmentGroupFragment extends VideoTopicListFragment {
    private ExposureTracker exposureTracker;

    @Override
    public String getPageId() {
        return "p_feed_entertainment_group";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (exposureTracker != null) {
                exposureTracker.start();
            }

        } else {
            if (exposureTracker != null) {
                exposureTracker.pause();
                exposureTracker.commit();


            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (exposureTracker == null) {
            // Built from the inherited recyclerView and mAdapter; later resumes reuse this same
            // tracker.
            exposureTracker = new ExposureTracker(recyclerView, mAdapter);
        }
        exposureTracker.start();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (exposureTracker != null) {
            exposureTracker.pause();
            exposureTracker.commit();

        }
    }

    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_type", videoType);
        if (exposureTracker != null) {
            // The count is read before report() runs, so the value sent is the one gathered up to
            // this call.
            params.put("videogroupExposureCount", "" + exposureTracker.exposureCount);
            exposureTracker.report();
        }
        return params;
    }
}
