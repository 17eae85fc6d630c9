/*
 * Keeps the logged-in user for the SDK, cached in memory and stored as JSON in Preference under
 * PREF_USER. Login reuses a stored token only when the stored user id matches the given uid. It
 * checks that token with the server and logs in afresh if the check fails or reports it invalid;
 * without a usable token it logs in at once. A successful login response becomes the cached user
 * and is saved, and logout clears both. The token, hash, login and validity getters all read
 * through getUser, which reloads from Preference when the cache is empty.
 */
package com.draralio.sdk.user;

import com.google.gson.Gson;

import android.text.TextUtils;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.entity.user.TokenValidWrapper;
import com.draralio.sdk.entity.user.UserEntity;
import com.draralio.sdk.entity.user.UserWrapper;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLUserRequest;

import java.util.HashMap;
import java.util.Map;

public class YLUser {

    private final String TAG = YLUser.class.getSimpleName();

    /**
     * Created once by getInstance, with a double check around a lock on YLInit.class.
     */
    private static YLUser mInstance;

    /**
     * Set by getTokenLocal, by a login response or by getUser's lazy load; null after logout until
     * it is read again.
     */
    private UserEntity mUserEntity;

    private YLUser() {

    }

    public static YLUser getInstance() {
        if (mInstance == null) {
            synchronized (YLInit.class) {
                if (mInstance == null) {
                    mInstance = new YLUser();
                }
            }
        }
        return mInstance;
    }

    /**
     * 登陆
     */
    public void login(String nickname, String avatar, String phone, String uid) {
        // Also fills mUserEntity from storage when the stored user id matches uid.
        String tokenLocal = getTokenLocal(uid);
        if (!TextUtils.isEmpty(tokenLocal)) { // 本地有token
            checkToken(tokenLocal, nickname, avatar, phone, uid);
        } else { // 本地无token
            loginNow(nickname, avatar, phone, uid);
        }
    }

    /**
     * 获取本地存储的token，仅当uid与本地用户一致时返回
     */
    private String getTokenLocal(String uid) {
        String pref_user = Preference.instance().getString(Item.PREF_USER);
        if (!TextUtils.isEmpty(pref_user)) {
            try {
                UserEntity userEntity = new Gson().fromJson(pref_user, UserEntity.class);
                // A stored user for another uid, or an empty uid, yields no token, which leads to
                // a fresh login.
                if (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, userEntity.getUserId())) {
                    mUserEntity = userEntity;
                    return userEntity.getYltoken();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 登陆实现功能
     */
    private void loginNow(String nickname, String avatar, String phone, String uid) {
        // An empty access key means init has not run, so login stops without sending a request, as
        // it also does for an empty nickname or uid.
        if (TextUtils.isEmpty(FSDevice.Client.getAccessKey())) {
            FSLogcat.e(TAG, "must call init first");
            return;
        }

        if (TextUtils.isEmpty(nickname)) {
            FSLogcat.e(TAG, "nick name is empty");
            return;
        }

        if (TextUtils.isEmpty(uid)) {
            FSLogcat.e(TAG, "you must pass userId");
            return;
        }
        //登陆请求
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        params.put("phone", phone);
        params.put("uid", uid);
        YLUserRequest.instance().login(params, new NSubscriber<UserWrapper>() {
            @Override
            public void onError(Throwable e) {
                // Request errors are only printed, which leaves the cached and stored user
                // unchanged.
                e.printStackTrace();
            }

            @Override
            public void onNext(UserWrapper userWrapper) {
                super.onNext(userWrapper);
                UserEntity data = userWrapper.getData();
                if (data == null) {
                    FSLogcat.e(TAG, "login failed, no user data");
                    return;
                }
                mUserEntity = data;
                // uid and phone are taken from the call rather than from the response, so the
                // stored user matches what getTokenLocal later compares.
                mUserEntity.setUserId(uid);
                mUserEntity.setPhone(phone);
                FSLogcat.e(TAG, "login success " + mUserEntity.toString());
                //保存到本地
                String json = new Gson().toJson(mUserEntity);
                // Saving here lets the next login with the same uid find this token.
                Preference.instance().putString(Item.PREF_USER, json);
            }
        });
    }


    /**
     * 退出登陆
     */
    public void logout() {
        mUserEntity = null;
        // An empty string makes getTokenLocal skip the stored user at its isEmpty check.
        Preference.instance().putString(Item.PREF_USER, "");
    }

    /**
     * token 校验，校验失败或无效时重新登陆
     */
    private void checkToken(String token, String nickname, String avatar, String phone, String uid) {
        YLUserRequest.instance().checktoken(token, new NSubscriber<TokenValidWrapper>() {
            @Override
            public void onError(Throwable e) {
                // Any failure of the check falls back to a full login.
                loginNow(nickname, avatar, phone, uid);
            }

            @Override
            public void onNext(TokenValidWrapper tokenValidBean) {
                super.onNext(tokenValidBean);
                // A valid token needs no further work, since getTokenLocal has already cached the
                // stored user.
                if (!tokenValidBean.isValid()) {
                    loginNow(nickname, avatar, phone, uid);
                }
            }
        });
    }

    /**
     * 获取token
     */
    public String getToken() {
        String token = "";
        UserEntity user = getUser();
        if (user != null) {
            token = user.getYltoken();
            return token;
        } else {
            return token;
        }
    }

    /**
     * 是否登陆
     */
    public boolean isLogin() {
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * token 是否可用
     */
    public boolean isValid() {
        // getUser is non-null here because isLogin is true only when a user supplied a non-empty
        // token.
        return isLogin() && getUser().isValid();
    }

    /**
     * 获取userhash值
     */
    public String getUserHash() {
        String userHash = "";
        UserEntity user = getUser();
        if (user != null) {
            userHash = user.getUser_hash();
            return userHash;
        } else {
            return userHash;
        }
    }

    /**
     * 获取登陆用户
     */
    public UserEntity getUser() {
        // Storage is parsed only when the cache is empty; a parse error is printed and leaves the
        // cache as it was.
        if (mUserEntity == null) {
            String pref_user = Preference.instance().getString(Item.PREF_USER);
            try {
                mUserEntity = new Gson().fromJson(pref_user, UserEntity.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mUserEntity;
    }

    public String getUserJson() {
        String json = "";
        UserEntity user = getUser();
        if (user != null) {
            json = new Gson().toJson(user);
            return json;
        } else {
            return json;
        }
    }
}
