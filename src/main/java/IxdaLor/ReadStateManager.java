package IxdaLor;

/**
 * Whether the user is reading in the home screen's pages. The home starts reading when a page
 * other than the first is selected and pauses it when it goes to the background; the registered
 * listener hears when reading stops.
 */
public class ReadStateManager {
    private static ReadStateManager instance;
    private ReadStateListener listener;
    private boolean reading;

    public static synchronized ReadStateManager getInstance() {
        if (instance == null) {
            instance = new ReadStateManager();
        }
        return instance;
    }

    public void register(ReadStateListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        listener = null;
    }

    public void setListener(ReadStateListener listener) {
        this.listener = listener;
    }

    public void startReading() {
        reading = true;
    }

    public void pauseReading() {
        if (reading) {
            reading = false;
            if (listener != null) {
                listener.onReadStateStop();
            }
        }
    }

    public void release() {
        pauseReading();
        listener = null;
    }

    public interface ReadStateListener {
        void onReadStateStop();
    }
}
