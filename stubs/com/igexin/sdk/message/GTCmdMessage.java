// Stand-in for the Getui push SDK's GTCmdMessage: the result of a command sent to the push service.
package com.igexin.sdk.message;

public class GTCmdMessage {

    private String action;
    private String appid;
    private String pkgName;
    private String clientId;

    public String getAction() {
        return action;
    }

    public String getAppid() {
        return appid;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
