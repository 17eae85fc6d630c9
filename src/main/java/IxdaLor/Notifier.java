package IxdaLor;

/**
 * Run once a header has finished its animation.
 */
public interface Notifier {

    void execute();
}
