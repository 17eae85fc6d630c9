package IxdaLor;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public final class ServiceNames {
    private ServiceNames() {
    }

    /**
     * Tells the activity manager that the receiver has finished its broadcast, handing on the
     * result without aborting.
     */
    public static void sendResult(IBinder receiver, int resultCode, String data, Bundle extras, int flags)
            throws RemoteException {
        ActivityManager.getService().finishReceiver(receiver, resultCode, data, extras, false, flags);
    }
}
