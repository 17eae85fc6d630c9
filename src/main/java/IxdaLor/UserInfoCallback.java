package IxdaLor;

import com.dralerio.weapp.engine.export.server.bean.UserInfo;

/**
 * 用户信息的结果
 */
public interface UserInfoCallback {

    void onSuccess(UserInfo userInfo);
}
