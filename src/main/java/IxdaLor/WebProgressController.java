/*
 * Turns WebView load-progress callbacks into calls on an optional ProgressView. setProgressView
 * returns this for chaining, and every delegating method does nothing until a view is set.
 */
package IxdaLor;

import android.webkit.WebView;

public class WebProgressController
        implements WebProgressListener {

    ProgressView progressView;

    public WebProgressController setProgressView(ProgressView progressView) {
        this.progressView = progressView;
        return this;
    }

    public void resetProgress() {
        if (progressView != null) {
            progressView.reset();
        }
    }

    public void updateProgress(int newProgress) {
        if (progressView != null) {
            progressView.setProgress(newProgress);
        }
    }

    public void finishProgress() {
        if (progressView != null) {
            progressView.finish();
        }
    }

    public void showProgress() {
        if (progressView != null) {
            progressView.show();
        }
    }


    /**
     * Progress 0 resets the bar, 1 to 10 only shows it without a value, and 11 to 94 sets the
     * value. Anything else, such as 100 or a negative number, sets the value and then finishes;
     * for example, 100 calls setProgress(100) and then finish().
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 0) {
            resetProgress();
        } else if (newProgress > 0 && newProgress <= 10) {
            showProgress();
        } else if (newProgress > 10 && newProgress < 95) {
            updateProgress(newProgress);
        } else {
            updateProgress(newProgress);
            finishProgress();
        }
    }
}
