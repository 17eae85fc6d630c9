package IxdaLor;

/**
 * What a list page with count-downs hears: its page loaded, and each second of its CountDownTicker.
 */
public interface ListPageCallbacks {
    void onPageLoaded();

    void onCountDownTick(int secondsLeft);
}
