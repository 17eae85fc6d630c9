package IxdaLor;

/**
 * 图片预览是否打开
 */
public interface PreviewCallback {

    void onSuccess();

    void onError();
}
