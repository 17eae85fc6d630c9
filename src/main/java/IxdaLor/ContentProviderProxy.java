/*
 * Routes content-provider method calls, such as query, insert, delete and update, to per-method
 * handlers registered by name in registerPublicMethods. Handlers for query, insert, bulkInsert,
 * delete and update first run ProxyHandler.dispatchUri. That check takes the call's Uri argument
 * and tests its authority against PluginOps.ProviderRules, as a read for query and as a write for
 * the others. A refused authority makes the handler set a substitute result and return true.
 * Otherwise the call goes on through the inherited ProxyBase invoke, which is also the only path
 * for handlers that add no override.
 */
package IxdaLor;

import android.content.Context;
import android.database.MatrixCursor;
import android.net.Uri;

import java.lang.reflect.Method;

public class ContentProviderProxy extends BaseBridge<DefaultServiceProxy> {

    public ContentProviderProxy(Context context, DefaultServiceProxy defaultServiceProxy) {
        super(context, defaultServiceProxy);
    }

    @Override
    public final void registerPublicMethods() {
        this.methodHandlers.put("query", new QueryHandler(this.context));
        this.methodHandlers.put("getType", new GetTypeHandler(this.context));
        this.methodHandlers.put("insert", new InsertHandler(this.context));
        this.methodHandlers.put("bulkInsert", new BulkInsertHandler(this.context));
        this.methodHandlers.put("delete", new DeleteHandler(this.context));
        this.methodHandlers.put("update", new UpdateHandler(this.context));
        this.methodHandlers.put("openFile", new OpenFileHandler(this.context));
        this.methodHandlers.put("openAssetFile", new OpenAssetFileHandler(this.context));
        this.methodHandlers.put("applyBatch", new ApplyBatchHandler(this.context));
        this.methodHandlers.put("call", new CallHandler(this.context));
        this.methodHandlers.put("createCancellationSignal", new CancellationSignalHandler(this.context));
        this.methodHandlers.put("canonicalize", new CanonicalizeHandler(this.context));
        this.methodHandlers.put("uncanonicalize", new UncanonicalizeHandler(this.context));
        this.methodHandlers.put("getStreamTypes", new GetStreamTypesHandler(this.context));
        this.methodHandlers.put("openTypedAssetFile", new OpenTypedAssetFileHandler(this.context));
    }

    class ProxyHandler extends ProxyBase {
        private ProxyHandler(Context context) {
            super(context);
        }

        // Returns true and sets the given result when access to the uri's authority is not allowed
        final boolean dispatchUri(Method method, Object[] args, boolean isWrite, Object result) {
            boolean blocked = false;
            try {
                if (HookEnabler.isEnabled(this.target)) {
                    Uri uri = getArg(method, args, Uri.class);
                    if (uri != null) {
                        String authority = uri.getAuthority();
                        if (authority == null) {
                            return false;
                        }
                        // Writes are refused when canWrite is false and reads when canRead is
                        // false; the other rule is not consulted.
                        if (isWrite) {
                            blocked = !PluginOps.ProviderRules.canWrite(authority);
                        } else if (!PluginOps.ProviderRules.canRead(authority)) {
                            blocked = true;
                        }
                        if (blocked) {
                            // The substitute result is supplied by the handler, for example an
                            // empty cursor for query or 0 for delete.
                            setResult(result);
                            return true;
                        }
                    }
                }
            } catch (Throwable e) {
            }
            return false;
        }
    }

    final class QueryHandler extends ProxyHandler {
        public QueryHandler(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object receiver, Method method, Object[] args) throws Throwable {
            try {
                // An empty MatrixCursor built from the projection keeps the caller's column names,
                // so a refused query looks like one with no rows; with no projection the
                // substitute is null.
                String[] projection = getArg(method, args, String[].class);
                if (dispatchUri(method, args, false, projection != null ? new MatrixCursor(projection) : null)) {
                    return true;
                }
            } catch (Throwable e) {
            }
            // Also reached when the projection lookup throws, so a failed check never blocks the
            // query.
            return super.invoke(receiver, method, args);
        }
    }

    final class GetTypeHandler extends ProxyHandler {
        /**
         * Adds no invoke override, so getType calls skip the authority check; the same holds for
         * every handler below that only has a constructor.
         */
        public GetTypeHandler(Context context) {
            super(context);
        }
    }

    class InsertHandler extends ProxyHandler {
        public InsertHandler(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args) throws Throwable {
            try {
                // A refused insert yields a null result, in place of the inserted row's Uri.
                if (dispatchUri(method, args, true, null)) {
                    return true;
                }
            } catch (Throwable e) {
            }
            return super.invoke(receiver, method, args);
        }
    }

    final class BulkInsertHandler extends InsertHandler {
        public BulkInsertHandler(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object receiver, Method method, Object[] args) throws Throwable {
            try {
                // A refused bulk insert reports 0 rows inserted.
                if (dispatchUri(method, args, true, Integer.valueOf(0))) {
                    return true;
                }
            } catch (Throwable e) {
            }
            // The fallback runs InsertHandler.invoke, which repeats the write check with a null
            // result before reaching the base invoke.
            return super.invoke(receiver, method, args);
        }
    }

    final class DeleteHandler extends ProxyHandler {
        public DeleteHandler(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object receiver, Method method, Object[] args) throws Throwable {
            try {
                // A refused delete reports 0 rows deleted.
                if (dispatchUri(method, args, true, Integer.valueOf(0))) {
                    return true;
                }
            } catch (Throwable e) {
            }
            return super.invoke(receiver, method, args);
        }
    }

    final class UpdateHandler extends ProxyHandler {
        public UpdateHandler(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object receiver, Method method, Object[] args) throws Throwable {
            try {
                // A refused update reports 0 rows updated.
                if (dispatchUri(method, args, true, Integer.valueOf(0))) {
                    return true;
                }
            } catch (Throwable e) {
            }
            return super.invoke(receiver, method, args);
        }
    }

    final class OpenFileHandler extends ProxyHandler {
        public OpenFileHandler(Context context) {
            super(context);
        }
    }

    final class OpenAssetFileHandler extends ProxyHandler {
        public OpenAssetFileHandler(Context context) {
            super(context);
        }
    }

    final class ApplyBatchHandler extends ProxyHandler {
        public ApplyBatchHandler(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object receiver, Method method, Object[] args) throws Throwable {
            // Passes straight to the base invoke with no authority check; applyBatch is not
            // filtered here.
            return super.invoke(receiver, method, args);
        }
    }

    final class CallHandler extends ProxyHandler {
        public CallHandler(Context context) {
            super(context);
        }
    }

    final class CancellationSignalHandler extends ProxyHandler {
        public CancellationSignalHandler(Context context) {
            super(context);
        }
    }

    final class CanonicalizeHandler extends ProxyHandler {
        public CanonicalizeHandler(Context context) {
            super(context);
        }
    }

    final class UncanonicalizeHandler extends ProxyHandler {
        public UncanonicalizeHandler(Context context) {
            super(context);
        }
    }

    final class GetStreamTypesHandler extends ProxyHandler {
        public GetStreamTypesHandler(Context context) {
            super(context);
        }
    }

    final class OpenTypedAssetFileHandler extends ProxyHandler {
        public OpenTypedAssetFileHandler(Context context) {
            super(context);
        }
    }
}
