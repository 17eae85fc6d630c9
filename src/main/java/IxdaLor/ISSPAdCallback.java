package IxdaLor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback that an ad item carries between the ad plugin's process and the host.
 */
public interface ISSPAdCallback extends IInterface {

    abstract class Stub extends Binder implements ISSPAdCallback {
        private static final String DESCRIPTOR = "IxdaLor.ISSPAdCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when both sides share a process, otherwise a proxy on the binder.
         */
        public static ISSPAdCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISSPAdCallback) {
                return (ISSPAdCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISSPAdCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
