package IxdaLor;

import com.dralerio.weapp.hull.WeAppMainActivity;

/**
 * 一个小程序的宿主服务，绑定到它的 appId
 */
public class WeAppServiceClient extends FragmentPermissionHost {

    private final String appId;

    public WeAppServiceClient(WeAppMainActivity activity, String appId) {
        super(activity);
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Coming back from the background resumes what onStart resumes, such as a paused recording.
     */
    public void onRestart() {
        onStart();
    }
}
