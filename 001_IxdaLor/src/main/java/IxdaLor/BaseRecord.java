package IxdaLor;

import android.os.Binder;

/**
 * A record of the plugin manager service that is its own token: clients hold the record's binder.
 */
class BaseRecord extends Binder {
}
