package IxdaLor;

/**
 * 保存文件结果：成功时给出保存后的路径
 */
public interface SaveFileListener {

    void onSuccess(String savedFilePath);

    void onFail(String errMsg);
}
