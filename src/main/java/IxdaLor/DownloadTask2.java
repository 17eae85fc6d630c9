package IxdaLor;

/**
 * A download that a dialog of the DialogFactory offers or follows.
 */
public interface DownloadTask2 {
}
