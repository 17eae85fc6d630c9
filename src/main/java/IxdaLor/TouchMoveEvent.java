package IxdaLor;

/**
 * Sent for a touch move on a native view that takes gestures, carrying the touches and data.
 */
public class TouchMoveEvent extends JsEvent {
    public static final String NAME = "onTouchMove";
}
