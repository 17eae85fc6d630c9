// Stand-in for the Mdad task SDK's AppInfo: the app a task is being done in, and what the task
// asks of it.
package com.mdad.sdk.mduisdk;

import java.util.ArrayList;

public class AppInfo {

    private String id;
    private String packageName = "";
    private String name;
    private String type;
    private String from;
    private String desc;
    private String rawDesc;
    private String price;
    private String uPrice;
    private String priceAll;
    private String exdw;
    private ArrayList<String> activities;
    private int isUpdateInstalled;
    private int duration;
    private int isSignTask;
    private boolean firstOpen;
    private long topPkgTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRawDesc(String rawDesc) {
        this.rawDesc = rawDesc;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setuPrice(String uPrice) {
        this.uPrice = uPrice;
    }

    public void setPriceAll(String priceAll) {
        this.priceAll = priceAll;
    }

    public void setExdw(String exdw) {
        this.exdw = exdw;
    }

    public ArrayList<String> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<String> activities) {
        this.activities = activities;
    }

    public void setIs_update_installed(int isUpdateInstalled) {
        this.isUpdateInstalled = isUpdateInstalled;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIsSignTask(int isSignTask) {
        this.isSignTask = isSignTask;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    /** When the app last came to the top, in milliseconds. */
    public long getTopPkgTime() {
        return topPkgTime;
    }

    public void setTopPkgTime(long topPkgTime) {
        this.topPkgTime = topPkgTime;
    }
}
