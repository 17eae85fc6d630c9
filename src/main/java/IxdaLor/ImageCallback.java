package IxdaLor;

/**
 * 选择图片的结果：小程序里的图片路径
 */
public interface ImageCallback {

    void onSuccess(String[] paths);

    void onError();
}
