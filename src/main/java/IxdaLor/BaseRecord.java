package IxdaLor;

import android.os.Binder;
import android.os.IBinder;

/**
 * A record of the plugin manager service that is its own token: clients hold the record's binder.
 */
class BaseRecord extends Binder {

    /** Whether the token is a record that the plugin manager service handed out. */
    static boolean isHostBinder(IBinder token) {
        return token instanceof BaseRecord;
    }
}
