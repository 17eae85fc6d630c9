package IxdaLor;

/**
 * Sent for a touch start on a native view that takes gestures, carrying the touches and data.
 */
public class TouchStartEvent extends JsEvent {
    public static final String NAME = "onTouchStart";
}
