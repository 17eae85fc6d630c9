package IxdaLor;

/**
 * 图片存入相册的结果
 */
public interface SaveImageCallback {

    void onSuccess();

    void onError();
}
