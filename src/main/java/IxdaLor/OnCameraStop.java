/*
 * Event named onCameraStop; InsertCamera dispatches it when a camera reports a failure message.
 */
package IxdaLor;

public class OnCameraStop extends JsEvent {
    public static final String NAME = "onCameraStop";
    public static final int CTRL_INDEX = 334;
}
