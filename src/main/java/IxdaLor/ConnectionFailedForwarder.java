/*
 * Adapts a GoogleApiClient.OnConnectionFailedListener to zzg, passing each ConnectionResult given
 * to ʻ unchanged to onConnectionFailed.
 */
package IxdaLor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzg;

public final class ConnectionFailedForwarder
    implements zzg
{

    public ConnectionFailedForwarder(GoogleApiClient.OnConnectionFailedListener onconnectionfailedlistener)
    {
        listener = onconnectionfailedlistener;
    }

    @Override
    public final void ʻ(ConnectionResult connectionresult)
    {
        listener.onConnectionFailed(connectionresult);
    }

    /**
     * Not null-checked, so a null listener throws on the first forwarded result.
     */
    private GoogleApiClient.OnConnectionFailedListener listener;
}
