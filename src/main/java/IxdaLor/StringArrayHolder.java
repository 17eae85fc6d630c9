/*
 * Hands the string array to DataHolder.zza, passing null for its two other arguments.
 */
package IxdaLor;

import com.google.android.gms.common.data.DataHolder;

public final class StringArrayHolder extends DataHolder.zza
{

    public StringArrayHolder(String as[], String s)
    {
        super(as, null, null);
    }

	
}
