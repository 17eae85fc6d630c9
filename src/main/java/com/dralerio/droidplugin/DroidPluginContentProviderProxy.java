/*
 * Forwards content-provider calls made on a proxy URI to a real provider. toProxyUri builds a
 * proxy URI whose first path segment is the target authority and whose second is the whole target
 * URI, encoded. Each override passes its incoming URI to parseTarget. parseTarget looks up that
 * authority's ProviderInfo through the plugin loader. It accepts the decoded target only if it is
 * a content URI whose authority is listed in that info. The call then goes to the ContentResolver
 * with the target URI. A URI that does not resolve yields null, or 0 for update and delete.
 */
package com.dralerio.droidplugin;

import IxdaLor.PluginManager;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.util.List;

public class DroidPluginContentProviderProxy extends ContentProvider{

    /**
     * Pairs the resolved provider info with the target URI; the overrides read only uri.
     */
    static final class ProviderTarget {
        public ProviderInfo providerInfo;
        public Uri uri;

        public ProviderTarget(ProviderInfo info, Uri uri){
            providerInfo = info;
            this.uri = uri;
        }
    }

    public static Uri toProxyUri(Uri providerUri) {
        Uri result = Uri.parse(String.format("content://c.l.a.provider_proxy/%1$s", providerUri.getAuthority()));
        String strUri = providerUri.toString();
        // Uri.encode also escapes ':' and '/'. The whole target URI therefore stays one path
        // segment, which parseTarget reads back as segment 1.
        strUri = Uri.encode(strUri);
        return Uri.withAppendedPath(result, strUri);
    }

    /**
     * Returns null when there are fewer than two segments, or when the lookup or the parse throws;
     * segments after the second are ignored. getPathSegments returns decoded segments, so segment
     * 1 is the original target URI again.
     */
    private static ProviderTarget parseTarget(Uri uri){
        List<String> segments = uri.getPathSegments();
        if(segments == null || segments.size() < 2){
            return null;
        }
        ProviderInfo info = null;
        try{
            String authority = segments.get(0);
            // The plugin loader is asked on every call, with flags 0, rather than caching the
            // info.
            info = PluginManager.getInstance().getPluginLoader().getProviderInfo(authority, 0);
        }catch (Exception ex){
            return null;
        }

        Uri contentUri = null;
        try {
            String strUri = segments.get(1);
            contentUri = Uri.parse(strUri);
        } catch (Exception ex) {
            return null;
        }
        // Forwarding happens only when the target's authority is one of those declared by the
        // provider named in segment 0. The two halves of the proxy URI must therefore agree.
        if (info == null || contentUri == null
                || !"content".equals(contentUri.getScheme())
                || !matchesAuthority(info, contentUri.getAuthority())) {
            return null;
        }
        return new ProviderTarget(info, contentUri);
    }

    /**
     * ProviderInfo.authority may hold several authorities separated by ';'. With "a.b;c.d", "c.d"
     * matches and "c" does not. The comparison is exact and case-sensitive, and null on either
     * side fails.
     */
    private static boolean matchesAuthority(ProviderInfo info, String authority) {
        if (info.authority == null || authority == null) {
            return false;
        }
        for (String a : info.authority.split(";")) {
            if (a.equals(authority)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an unresolved proxy URI instead of throwing, so callers see an empty
     * result.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ProviderTarget target = parseTarget(uri);
        if (target != null){
            return getContext().getContentResolver().query(target.uri, projection,selection,selectionArgs,sortOrder);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        ProviderTarget target = parseTarget(uri);
        if (target != null){
            return getContext().getContentResolver().update(target.uri, contentValues,selection,selectionArgs);
        }
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ProviderTarget target = parseTarget(uri);
        if (target != null){
            return getContext().getContentResolver().delete(target.uri, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        ProviderTarget target = parseTarget(uri);
        if (target != null){
            return getContext().getContentResolver().getType(target.uri);
        }
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        ProviderTarget target = parseTarget(uri);
        if (target != null){
            return getContext().getContentResolver().insert(target.uri, contentValues);
        }
        return null;
    }

    /**
     * A FileNotFoundException thrown by the resolver for the target passes straight through to the
     * caller.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException{
        ProviderTarget target = parseTarget(uri);
        if (target != null){
            return getContext().getContentResolver().openFileDescriptor(target.uri, mode);
        }
        return null;
    }

    /**
     * Passes the CancellationSignal on, so cancelling the proxied open also cancels the forwarded
     * one.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException{
        ProviderTarget target = parseTarget(uri);
        if (target != null){
            return getContext().getContentResolver().openFileDescriptor(target.uri, mode, signal);
        }
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException{
        ProviderTarget target = parseTarget(uri);
        if (target != null){
            return getContext().getContentResolver().openAssetFileDescriptor(target.uri, mode);
        }
        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public AssetFileDescriptor openAssetFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException{
        ProviderTarget target = parseTarget(uri);
        if (target != null){
            return getContext().getContentResolver().openAssetFileDescriptor(target.uri, mode, signal);
        }
        return null;
    }

    /**
     * Forwards the caller's MIME type and options unchanged; the target provider decides whether
     * it can supply that type.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts, CancellationSignal signal) throws FileNotFoundException{
        ProviderTarget target = parseTarget(uri);
        if (target != null){
            return getContext().getContentResolver().openTypedAssetFileDescriptor(target.uri, mimeType, opts, signal);
        }
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts) throws FileNotFoundException{
        ProviderTarget target = parseTarget(uri);
        if (target != null){
            return getContext().getContentResolver().openTypedAssetFileDescriptor(target.uri, mimeType, opts);
        }
        return null;
    }

    /**
     * Needs no setup here: each call resolves its target through the PluginManager singleton at
     * the time the call is made.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

}
