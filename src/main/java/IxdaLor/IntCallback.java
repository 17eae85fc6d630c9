package IxdaLor;

/**
 * 接收一个整数值，如导航栏的深浅样式
 */
public interface IntCallback {

    void onValue(int value);
}
