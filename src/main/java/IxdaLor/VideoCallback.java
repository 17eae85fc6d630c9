package IxdaLor;

/**
 * 选择视频的结果：路径、时长、大小和宽高
 */
public interface VideoCallback {

    void onSuccess(String path, int duration, long size, int height, int width);

    void onError(String errMsg);
}
