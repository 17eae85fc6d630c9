package IxdaLor;

/**
 * The callback a refreshed list calls once its reload has been sent.
 */
public class RefreshNotifier {

    public interface RefreshCallback {
        void onRefresh();
    }
}
