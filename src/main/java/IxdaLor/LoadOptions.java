/*
 * Holds load settings behind the LoadConfig interface: retry and connect counts plus cache and
 * error flags, each readable through a getter. Values arrive through the no-argument constructor,
 * which leaves all of them at Java defaults, or through LoadOptionsBuilder's chained with-methods
 * and build. setConnectCount is the one setter, so connectCount alone can change after
 * construction.
 */
package IxdaLor;

import org.json.JSONObject;

public class LoadOptions implements LoadConfig {
    private int retryCount;
    private int connectCount;
    private boolean useCache;
    private boolean ignoreErrors;

    private Object payload;
    private boolean strictMode;
    private int pageSize;
    private JSONObject extraJson;
    private Object userData;

    public LoadOptions() {

    }

    /**
     * Copies builder fields by plain assignment; payload and userData keep the caller's object
     * identity.
     */
    private LoadOptions(LoadOptionsBuilder builder) {
        this.retryCount = builder.retryCount;
        this.connectCount = builder.connectCount;
        this.useCache = builder.useCache;
        this.ignoreErrors = builder.ignoreErrors;
        this.payload = builder.payload;
        this.strictMode = builder.strictMode;
        this.pageSize = builder.pageSize;
        this.extraJson = builder.extraJson;
        this.userData = builder.userData;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public int getConnectCount() {
        return connectCount;
    }

    @Override
    public boolean isUseCache() {
        return useCache;
    }

    @Override
    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    /**
     * Exposed through LoadConfig, so any holder of the interface can change the connect count of a
     * shared instance. The value given at build time is lost once this is called.
     */
    @Override
    public void setConnectCount(int connectCount) {
        this.connectCount = connectCount;
    }
    /**
     * Builder for constructing {@link LoadOptions}.
     */
    public final static class LoadOptionsBuilder {
        /**
         * Unset fields build as 0, false or null. Unlike the article builders, no field here has a
         * non-default initial value.
         */
        int retryCount;
        int connectCount;
        boolean useCache;
        boolean ignoreErrors;
        Object payload;
        boolean strictMode;
        int pageSize;
        JSONObject extraJson;
        Object userData;

        public LoadOptionsBuilder withRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public LoadOptionsBuilder withConnectCount(int connectCount) {
            this.connectCount = connectCount;
            return this;
        }

        public LoadOptionsBuilder withUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public LoadOptionsBuilder withIgnoreErrors(boolean ignoreErrors) {
            this.ignoreErrors = ignoreErrors;
            return this;
        }

        public LoadOptionsBuilder withPayload(Object payload) {
            this.payload = payload;
            return this;
        }

        public LoadOptionsBuilder withStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        /**
         * Each call yields a new LoadOptions. Reusing the builder copies the same payload
         * reference into each result.
         */
        public LoadOptions build() {
            return new LoadOptions(this);
        }

        @Deprecated
        public LoadOptionsBuilder withLegacyFlag(boolean legacyFlag) {
            return this;
        }
    }
}
