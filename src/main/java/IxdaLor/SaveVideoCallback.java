package IxdaLor;

/**
 * 视频存入相册的结果
 */
public interface SaveVideoCallback {

    void onSuccess();

    void onError();
}
