package IxdaLor;

/**
 * Told how an SVGAImageView's animation goes.
 */
public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
