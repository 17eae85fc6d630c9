package IxdaLor;

/**
 * Receives the players' user events (start, pause, completion, ...) with the url they concern.
 */
public class VideoUserAction {
    public void onEvent(int type, Object url, int screen) {
    }
}
