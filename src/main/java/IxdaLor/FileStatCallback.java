package IxdaLor;

/**
 * 文件大小与修改时间结果
 */
public interface FileStatCallback {

    void onSuccess(long size, long lastModified);

    void onFail(String errMsg);
}
