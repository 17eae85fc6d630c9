package IxdaLor;

import android.content.Intent;

/**
 * A client's binding to a plugin service, stored under the client's connection binder.
 */
final class ConnectionHolder {
    final ServiceRecord service;
    final Intent intent;

    ConnectionHolder(ServiceRecord service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }
}
