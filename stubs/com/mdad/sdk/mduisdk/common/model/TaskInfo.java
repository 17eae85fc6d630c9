// Stand-in for the Mdad task SDK's TaskInfo: the task model as the task dialogs read it.
package com.mdad.sdk.mduisdk.common.model;

import com.mdad.sdk.mduisdk.common.a.a_2;

public class TaskInfo extends a_2 {

    protected String logo;
    protected String time;
    protected String signPriceTotalExdw;
    protected String status;

    public String getAppName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return logo;
    }

    public String getDescription() {
        return description;
    }

    public String getBriefDescription() {
        return briefDescription;
    }

    public String getPrice() {
        return price;
    }

    public String getSignPrice() {
        return signPriceTotalExdw;
    }

    public String getOpenPrice() {
        return priceDeep;
    }

    public String getUnit() {
        return exdw;
    }

    public int getIsUpdateInstalled() {
        return updateInstall;
    }

    public String getStatus() {
        return status;
    }

    /** The day the task is for, as yyyy-MM-dd. */
    public String getTaskDate() {
        return time;
    }

    public String getTaskType() {
        return type;
    }
}
