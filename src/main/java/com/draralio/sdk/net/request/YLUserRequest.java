package com.draralio.sdk.net.request;

import com.draralio.sdk.entity.user.TokenValidWrapper;
import com.draralio.sdk.entity.user.UserWrapper;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;

import java.util.HashMap;
import java.util.Map;

public class YLUserRequest extends Request {

    private static volatile YLUserRequest request;

    public static YLUserRequest instance() {
        if (request == null) {
            synchronized (YLUserRequest.class) {
                if (request == null) {
                    request = new YLUserRequest();
                }
            }
        }
        return request;
    }

    private YLUserRequest() {

    }

    public void login(Map<String, String> params, NSubscriber<UserWrapper> subscriber) {
        request(Urls.getCommonUrl(Path.USER_LOGIN), params, subscriber);
    }

    public void checktoken(String token, NSubscriber<TokenValidWrapper> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        request(Urls.getCommonUrl(Path.USER_CHECK_TOKEN), params, subscriber);
    }
}
