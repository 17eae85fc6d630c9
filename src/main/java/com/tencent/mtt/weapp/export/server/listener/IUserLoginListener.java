/*
 * Callback pair for a login attempt; success delivers nickname, avatar URL and the full user-info
 * JSON.
 */
package com.tencent.mtt.weapp.export.server.listener;

import org.json.JSONObject;

public interface IUserLoginListener {


    void onLoginSucceed(String action, String msg, String nickName, String avatarUrl, JSONObject userInfo);
    void onLoginFailed(String action, String msg);
}
