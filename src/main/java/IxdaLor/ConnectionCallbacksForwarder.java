/*
 * Adapts a GoogleApiClient.ConnectionCallbacks to zzf: the int overload of ʻ forwards to
 * onConnectionSuspended, and the Bundle overload forwards to onConnected.
 */
package IxdaLor;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzf;

public final class ConnectionCallbacksForwarder
    implements zzf
{

    public ConnectionCallbacksForwarder(GoogleApiClient.ConnectionCallbacks connectioncallbacks)
    {
        callbacks = connectioncallbacks;
    }

    @Override
    public final void ʻ(int cause)
    {
        callbacks.onConnectionSuspended(cause);
    }

    @Override
    public final void ʻ(Bundle bundle)
    {
        callbacks.onConnected(bundle);
    }

    /**
     * Not null-checked, so a null callbacks object fails on the first forwarded call.
     */
    private GoogleApiClient.ConnectionCallbacks callbacks;
}
