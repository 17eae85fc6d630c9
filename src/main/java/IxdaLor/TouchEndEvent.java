package IxdaLor;

/**
 * Sent for a touch end on a native view that takes gestures, carrying the touches and data.
 */
public class TouchEndEvent extends JsEvent {
    public static final String NAME = "onTouchEnd";
}
