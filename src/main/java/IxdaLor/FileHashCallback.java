package IxdaLor;

/**
 * 文件摘要结果
 */
public interface FileHashCallback {

    void onHash(long size, String digest);

    void onError(String errMsg);
}
