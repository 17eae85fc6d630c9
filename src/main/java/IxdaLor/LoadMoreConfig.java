/*
 * Holds the three footer layout resource ids that LoadMoreAdapter inflates. Values are set through
 * a Builder, which createBuilder fills with the library's default layouts. When the config is
 * built, any id left at 0 falls back to its default.
 */
package IxdaLor;

import c.l.a.R;

public class LoadMoreConfig {

    private static int defaultLoadingLayout = R.layout.auto_loadmore_loading;
    private static int defaultFailedLayout = R.layout.auto_loadmore_load_failed;
    private static int defaultFinishLayout = R.layout.auto_loadmore_load_finish;

    int loadingLayoutRes;
    int failedLayoutRes;
    int finishLayoutRes;

    private LoadMoreConfig(Builder builder) {

        // A resource id of 0 is never valid on Android, so here it counts as unset.
        if (builder.loadingLayoutRes != 0) {
            loadingLayoutRes = builder.loadingLayoutRes;
        } else {
            loadingLayoutRes = defaultLoadingLayout;
        }

        if (builder.failedLayoutRes != 0) {
            failedLayoutRes = builder.failedLayoutRes;
        } else {
            failedLayoutRes = defaultFailedLayout;
        }

        if (builder.finishLayoutRes != 0) {
            finishLayoutRes = builder.finishLayoutRes;
        } else {
            finishLayoutRes = defaultFinishLayout;
        }
    }

    /**
     * Package-private; because the defaults are already filled in, calling builder() without
     * changes gives the default layouts.
     */
    static Builder createBuilder() {

        Builder builder = new Builder();
        builder.finishLayoutRes = defaultFinishLayout;
        builder.loadingLayoutRes = defaultLoadingLayout;
        builder.failedLayoutRes = defaultFailedLayout;
        return builder;
    }

    public static class Builder {

        int loadingLayoutRes;
        int failedLayoutRes;
        int finishLayoutRes;


        public LoadMoreConfig builder() {

            return new LoadMoreConfig(this);
        }

    }

}
