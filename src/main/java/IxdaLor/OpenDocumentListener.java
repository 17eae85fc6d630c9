package IxdaLor;

/**
 * 打开文档的结果
 */
public interface OpenDocumentListener {

    void onSuccess();

    void onError();
}
