package IxdaLor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback that an ad item carries between the ad plugin's process and the host.
 */
public interface IGDTAdCallback extends IInterface {

    abstract class Stub extends Binder implements IGDTAdCallback {
        private static final String DESCRIPTOR = "IxdaLor.IGDTAdCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when both sides share a process, otherwise a proxy on the binder.
         */
        public static IGDTAdCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGDTAdCallback) {
                return (IGDTAdCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IGDTAdCallback {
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
