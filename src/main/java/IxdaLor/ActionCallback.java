package IxdaLor;

/**
 * 无返回数据的操作结果
 */
public interface ActionCallback {

    void onSuccess();

    void onFail(String errMsg);
}
