/*
 * Event type for keyboard value changes, dispatched by the text-area input listener under the name
 * onKeyboardValueChange.
 */
package IxdaLor;

public class OnKeyboardValueChangeEvent extends JsEvent {
    public static final String NAME = "onKeyboardValueChange";
    public static final int CTRL_INDEX = 78;
}
