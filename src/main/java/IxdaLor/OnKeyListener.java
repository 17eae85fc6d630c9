/*
 * Takes a key code and its KeyEvent, and returns a boolean result.
 */
package IxdaLor;

import android.view.KeyEvent;

//键盘事件监听器
public interface OnKeyListener {
    boolean onKey(int keyCode, KeyEvent event);
}
