/*
 * Settles a stored error code once ʻ receives a Boolean, and subclasses supply checkReady and
 * onError. Every path calls zzd.ʻ(client, 1, null) except code 0 with checkReady true.
 */
package IxdaLor;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zzd;
import com.google.android.gms.common.internal.zzi;

public abstract class ConnectionResultHandler extends zzi
{
	private int errorCode;
    private Bundle extras;
    private zzd client;

    protected ConnectionResultHandler(zzd baseClient, int i, Bundle bundle)
    {
        super(baseClient, Boolean.valueOf(true));
        client = baseClient;
        errorCode = i;
        extras = bundle;
    }

    protected abstract boolean checkReady();

    protected abstract void onError(ConnectionResult connectionresult);

	@Override
	public final void ʻ(Object obj)
	{
		Boolean result = (Boolean)obj;
		// A null result skips the error code and reports nothing to onError.
		if(result == null)
		{
		    zzd.ʻ(client, 1, null);
		    return;
		}
		switch(errorCode)
		{
		// Code 0 reports only a failed checkReady, as ConnectionResult 8 with no intent.
		case 0:
		    if(!checkReady())
		    {
		        zzd.ʻ(client, 1, null);
		        onError(new ConnectionResult(8, null));
		    }
		    return;

		// Developer error: cannot be recovered from
		case 10:
		    zzd.ʻ(client, 1, null);
		    throw new IllegalStateException("A fatal developer error has occurred. Check the logs for further information.");

		}
		// Any other code, for example 4, becomes ConnectionResult(4, intent), with the intent read
		// from the "pendingIntent" extra, or null when there are no extras.
		zzd.ʻ(client, 1, null);
		ConnectionResult connectionresult;
		if(extras != null)
		    obj = (PendingIntent)extras.getParcelable("pendingIntent");
		else
		    obj = null;
		connectionresult = new ConnectionResult(errorCode, ((PendingIntent) (obj)));
		onError(connectionresult);
	}

}
