package IxdaLor;

import com.mdad.sdk.mduisdk.AppInfo;

public class CurrentApp {
    private  static AppInfo currentApp = new AppInfo();

    public static AppInfo getCurrentApp() {
        return currentApp;
    }

    // 同一应用时沿用原有的前台时间和 Activity 记录
    public static void setCurrentApp(AppInfo currentApp) {
        try{
            if(CurrentApp.currentApp != null
                    && currentApp != null
                    && (currentApp.getPackageName().equals(CurrentApp.currentApp.getPackageName()))){
                currentApp.setTopPkgTime(CurrentApp.currentApp.getTopPkgTime());
                currentApp.setActivities(CurrentApp.currentApp.getActivities());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        CurrentApp.currentApp = currentApp;
    }
}
