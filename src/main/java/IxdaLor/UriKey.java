/*
 * Wraps a Uri so it can act as a value-compared key: equality is decided by zzbf.ʻ on the two
 * uris, and the hash is Arrays.hashCode of a one-element array.
 */
package IxdaLor;

import android.net.Uri;

import com.google.android.gms.common.internal.zzbf;

import java.util.Arrays;

public final class UriKey
{
	public final Uri uri;

    public UriKey(Uri value)
    {
        uri = value;
    }

    @Override
    public final boolean equals(Object obj)
    {
    	if(!(obj instanceof UriKey))
    		return false;
        if(this == obj)
            return true;
        UriKey other = (UriKey)obj;
        return zzbf.ʻ(other.uri, uri);
    }

    @Override
    public final int hashCode()
    {
        Object values[] = new Object[1];
        values[0] = uri;
        return Arrays.hashCode(values);
    }
}
