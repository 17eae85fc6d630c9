package IxdaLor;

/**
 * 模态对话框的结果："true"/"false" 字符串表示点了确定还是取消
 */
public interface ModalCallback {

    void onResult(String confirm, String cancel);
}
