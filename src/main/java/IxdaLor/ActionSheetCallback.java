package IxdaLor;

/**
 * 操作菜单的结果：选中的序号或取消
 */
public interface ActionSheetCallback {

    void onItemSelected(int index);

    void onCancel();
}
