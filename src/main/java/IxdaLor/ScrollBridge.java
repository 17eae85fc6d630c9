package IxdaLor;

/**
 * 原生滚动视图向页面报告滚动位置
 */
public class ScrollBridge {

    public interface OnScrollListener {
        void onScroll(int viewId, int scrollX, int scrollY);
    }
}
