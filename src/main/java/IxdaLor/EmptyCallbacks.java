/*
 * Declares no members of its own, a bare implementation of zzbo.
 */
package IxdaLor;

import com.google.android.gms.common.internal.zzbo;

public final class EmptyCallbacks
    implements zzbo
{
}
