/*
 * Base fragment that shows a floating window while the fragment is both resumed and visible to the
 * user, and hides it otherwise, once setFloatWindowShow(true) has been called. Visibility arrives
 * on two paths: the lifecycle (onResume and onPause) and setUserVisibleHint, which pagers call as
 * pages switch. Each path checks getView(), so nothing is shown before the view exists. Showing
 * also starts a read timer for every activity except the home one, and hiding stops it; both steps
 * are skipped while isAdx is set.
 */
package c.l.a.views;

import IxdaLor.PageTag;
import IxdaLor.FloatWindowManager;
import IxdaLor.PowerSavingMonitor;

import android.content.Context;

import c.l.a.AppBoxApplication;

public abstract class FloatWindowFragment extends AppBoxBaseFragment {
    /* 是否可见状态 */
    private boolean isVisible = false;

    /**
     * Off by default, so subclasses that never opt in get no window and no timer.
     */
    private boolean windowShow = false;
    public void setFloatWindowShow(boolean show){
        this.windowShow = show;
    }
    public boolean isAdx = false;

    @Override
    public void onResume() {
        super.onResume();
        if(windowShow){
            // getUserVisibleHint defaults to true for fragments outside a pager, so a plain
            // fragment shows the window on each resume.
            if(this.getUserVisibleHint()){
                isVisible = true;
            }
            if(getView() != null && getUserVisibleHint()){
                showFloatWindow();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if(windowShow){
            isVisible = false;
            if(getView() != null){
                hideFloatWindow();
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(windowShow){
            isVisible = isVisibleToUser;
            if(isVisible){
                if(getView() != null){
                    showFloatWindow();
                }
            }else{
                if(getView() != null){
                    hideFloatWindow();
                }
            }
        }
    }

    private void showFloatWindow(){
        // Any exception raised inside, including from the window manager, is caught and printed,
        // so it never reaches the calling lifecycle method.
        try {
            if(isAdx){
                return;
            }
            if (getActivity()==null || (getActivity() != null && getActivity().isDestroyed())) {
                return;
            }
            // The home activity still gets the window below, only without the read timer.
            if (getActivity().getComponentName().toString().contains("AppBoxHomeActivity")) {//主页不需要读页面
            } else {
                FloatWindowManager.getInstance().startTimer(AppBoxApplication.getAppContext(),"c.l.a",getActivity().getComponentName().toString());
                PowerSavingMonitor.shouldReport(true);
            }
            PageTag.resetRewardStates();
            FloatWindowManager.getInstance().showWindow(AppBoxApplication.getAppContext(),getActivity());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void hideFloatWindow(){
        try {
            if(isAdx){
                return;
            }
            if (getActivity().getComponentName().toString().contains("AppBoxHomeActivity")) {//主页不需要读秒
            } else {
                FloatWindowManager.getInstance().stopTimer(getActivity());
            }
            // Read counts are reset on every hide, just as reward states are reset on every show.
            PageTag.resetReadCounts();
            FloatWindowManager.getInstance().dismissWindow(getActivity().getComponentName().toString());
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

}
