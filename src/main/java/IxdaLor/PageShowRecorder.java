/*
 * Singleton that remembers which content pages (shopping mall, feed flow, small video) have been
 * shown since the last reset. It judges this from the activity most recently passed to
 * setCurrentActivity. recordCurrentPage inspects that activity and sets the matching public flag,
 * and resetFlags clears all three.
 */
package IxdaLor;

import android.app.Activity;

import c.l.a.video.smallvideo.SmallVideoActivity;
import c.l.a.video.smallvideo.videolist.SmallVideoListActivity;
import c.l.a.views.AppBoxHomeActivity;

import java.lang.ref.WeakReference;

/**
 * 记录各页面的展示标记
 */

public class PageShowRecorder {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static PageShowRecorder INSTANCE = new PageShowRecorder();
    private PageShowRecorder() {}
    public static PageShowRecorder getInstance(){
        return INSTANCE;
    }

    /**
     * Held weakly so that a finished activity can be garbage-collected; getCurrentActivity then
     * returns null.
     */
    private WeakReference<Activity> activityRef;

    public boolean litemallShown = false;//购物商城
    public boolean feedFlowShown = false;//信息流
    public boolean smallVideoShown = false;

    //重置各页面的展示标记
    public void resetFlags(){
        litemallShown = false;
        feedFlowShown = false;
        smallVideoShown = false;
    }

    public void recordCurrentPage() {
        // On the home activity, the flag depends on which tab the pager shows, matched against the
        // tab index for each key. Other tabs set nothing.
        if(getCurrentActivity() instanceof AppBoxHomeActivity){
            AppBoxHomeActivity activity = (AppBoxHomeActivity) getCurrentActivity();
            if(activity.viewPager.getCurrentItem() == activity.bottomNavigationView.getIndexByKey("key_feed_flow")){
                //信息流
                feedFlowShown =true;
            }else if(activity.viewPager.getCurrentItem() == activity.bottomNavigationView.getIndexByKey("key_litemall")){
                //购物商城
                litemallShown = true;
            }
        }else if(getCurrentActivity() instanceof SmallVideoListActivity
                || getCurrentActivity() instanceof SmallVideoActivity){
            //小视频
            smallVideoShown = true;
        }else{
            // Any other activity, and also null when none is registered or it was collected, marks
            // both the feed flow and the mall as shown.
            feedFlowShown = true;
            litemallShown = true;
        }
    }

    public Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public void setCurrentActivity(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }
}
