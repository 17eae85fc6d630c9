package IxdaLor;

/**
 * 小程序登录的结果
 */
public interface LoginCallback {

    void onSuccess();
}
