/*
 * Sends page enter and leave events for a fragment only while it is both resumed and visible to
 * the user, so fragments in a pager report each time they are swiped in or out. onResume and
 * onPause cover lifecycle changes while the visibility hint is set, and setUserVisibleHint covers
 * visibility changes while resumed. startTime also serves as a flag: leavePage does nothing while
 * it is zero and resets it after reporting, so each enter is matched by at most one leave.
 */
package c.l.a.views;

import IxdaLor.EventTracker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class AppBoxBaseFragment extends Fragment {

    public String pageId = "";


    protected abstract String getPageId();

    public static final String key_extra_scene_info = "local_click_from";

    protected long startTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once; an empty or null id turns off every page event for this fragment.
        pageId = getPageId();
    }


    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint defaults to true, so fragments outside a pager report on every
        // resume.
        if (getUserVisibleHint() && !TextUtils.isEmpty(pageId)) {
            enterPage();
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !TextUtils.isEmpty(pageId)) {
            leavePage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed check leaves hint changes made before onResume to onResume itself, so the
        // enter event is not sent twice.
        if (!TextUtils.isEmpty(pageId) && isResumed()) {
            if (isVisibleToUser) {
                enterPage();
            } else {
                leavePage();
            }
        }
    }

    private void enterPage() {
        startTime = System.currentTimeMillis();

        HashMap<String, String> paramsTmp = new HashMap<>();
        if (getParams() != null)
            paramsTmp.putAll(getParams());
        putExtraInfo(true, paramsTmp);
        EventTracker.onPageResume(pageId, paramsTmp);
    }

    private void leavePage() {
        // Example: when a hidden fragment pauses, no enter ran or the last leave already cleared
        // startTime, so no event with a bogus duration is sent.
        if (startTime == 0) {
            return;
        }
        HashMap<String, String> paramsTmp = new HashMap<>();
        if (getParams() != null)
            paramsTmp.putAll(getParams());
        putExtraInfo(false, paramsTmp);
        long currentTimeMillis = System.currentTimeMillis();
        long duration = currentTimeMillis - startTime;
        String msg = "leavePage:" + pageId + "===duration==" + duration + "======key_extra_scene_info===" + paramsTmp.get(key_extra_scene_info);
        paramsTmp.put("duration", duration + "");
        EventTracker.onPagePause(pageId, paramsTmp);
        startTime = 0;
    }


    /**
     * Default null; when it is overridden, it is called again for each event, so the values are
     * current at that moment.
     */
    protected HashMap<String, String> getParams() {
        return null;
    }

    public void putExtraInfo(boolean isEnter, HashMap<String, String> params) {
    }
}
