package IxdaLor;

/**
 * A bar that shows how far a web page has loaded.
 */
public interface ProgressView {
    void reset();

    void setProgress(int progress);

    void finish();

    void show();
}
