package IxdaLor;

/**
 * Sent when a createRequestTask task ends, carrying its requestTaskId, state and data or errMsg.
 */
public class RequestEvent extends JsEvent {
    public static final String NAME = "onRequestTaskStateChange";
}
