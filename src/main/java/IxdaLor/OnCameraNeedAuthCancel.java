/*
 * Event named onCameraNeedAuthCancel; InsertCamera dispatches it when a camera reports onFail.
 */
package IxdaLor;

public class OnCameraNeedAuthCancel extends JsEvent {
    public static final String NAME = "onCameraNeedAuthCancel";
    public static final int CTRL_INDEX = 333;
}
