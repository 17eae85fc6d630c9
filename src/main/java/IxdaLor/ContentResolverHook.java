/*
 * Rewrites the "_data" file path of content-resolver calls routed through this bridge. Insert
 * arguments aimed at the six internal or external audio, video and image MediaStore tables get
 * their path replaced by the value NativeHelper.ʾ returns. Any Cursor a query returns is wrapped
 * so that reads of the "_data" column pass through NativeHelper.ᐧ. registerPublicMethods adds both
 * handlers to the inherited handlers under the method names "insert" and "query", after the base
 * registrations.
 */
package IxdaLor;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dralerio.helper.NativeHelper;

import java.lang.reflect.Method;

public final class ContentResolverHook extends BaseBridge<MediaProviderHook> {

    public ContentResolverHook(Context context, MediaProviderHook provider) {
        super(context, provider);
    }

    @Override
    public final void registerPublicMethods() {
        super.registerPublicMethods();
        this.handlers.put("insert", new InsertHook(this.context));
        this.handlers.put("query", new QueryHook(this.context));
    }

    /**
     * Edits the ContentValues argument in place before the call goes on, so the provider receives
     * the substituted path. Any other URI, a missing argument, or a non-string or empty path
     * passes through unchanged.
     */
    static final class InsertHook extends PackageNameHandler {

        public InsertHook(final Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            if (null != args && args.length > 0) {
                final Uri url = this.getArgument(method, args, Uri.class);
                final ContentValues cv = this.getArgument(method, args, ContentValues.class);
                // Uri.equals is exact, so a URI with an appended row id or another volume's media
                // URI does not match and is not rewritten.
                if (null != url && null != cv
                        && (MediaStore.Audio.Media.INTERNAL_CONTENT_URI.equals(url) || MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(url)
                                || MediaStore.Video.Media.INTERNAL_CONTENT_URI.equals(url) || MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(url)
                                || MediaStore.Images.Media.INTERNAL_CONTENT_URI.equals(url) || MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(url))) {
                    // The Audio column constant names the "_data" column that MediaStore shares
                    // across its audio, video and image tables, so one key covers all six URIs.
                    final Object o = cv.get(MediaStore.Audio.AudioColumns.DATA);
                    if (o instanceof String) {
                        final String path = (String) o;
                        if (!TextUtils.isEmpty(path)) {
                            final String newPath = NativeHelper.ʾ(path);
                            // The value is written back only when NativeHelper.ʾ returns a
                            // non-null string that differs; an unchanged path leaves the
                            // ContentValues untouched.
                            if (null != newPath && !TextUtils.equals(path, newPath)) {
                                cv.put(MediaStore.Audio.AudioColumns.DATA, newPath);
                            }
                        }
                    }
                }
                // Both branches hand the possibly edited arguments to the base handler, which
                // decides the return value.
                return super.invoke(proxy, method, args);
            }
            return super.invoke(proxy, method, args);
        }

    }

    /**
     * Only Cursor results are wrapped once the real query returns; null or other results are left
     * alone.
     */
    final class QueryHook extends PackageNameHandler {

        public QueryHook(final Context context) {
            super(context);
        }

        @Override
        public final void afterInvoke(final Object proxy, final Method method, final Object[] args, final Object result) throws Throwable {
            if (result instanceof Cursor) {
                // ICE_CREAM_SANDWICH_MR1 is API 15, matching the @TargetApi(15) on
                // CrossProcessDataCursor. Earlier devices get DataPathCursor, which has the same
                // overrides on a plain CursorWrapper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    super.replaceResult(new CrossProcessDataCursor((Cursor) result));
                } else {
                    super.replaceResult(new DataPathCursor((Cursor) result));
                }
            }
            super.afterInvoke(proxy, method, args, result);
        }

    }

    /**
     * Returns the wrapped cursor's "_data" values as converted by NativeHelper.ᐧ through both
     * getString and copyStringToBuffer, so callers see the same string whichever way they read.
     */
    @TargetApi(15)
    static final class CrossProcessDataCursor extends CrossProcessCursorWrapper {

        private int dataColumn;

        public CrossProcessDataCursor(Cursor cursor) {
            super(cursor);
            // The index is looked up once against the wrapped cursor. getColumnIndex gives -1 when
            // the projection lacks "_data", and the columnIndex >= 0 checks below then leave every
            // column unconverted.
            this.dataColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
        }

        @Override
        public final void copyStringToBuffer(final int columnIndex, final CharArrayBuffer buffer) {
            // The value goes through getString so the buffer holds the same converted value. A
            // longer string gets a new array: 80 chars into a 64-char buffer replaces the array
            // and sets sizeCopied to 80. A null value falls back to the wrapped cursor.
            if (columnIndex >= 0 && columnIndex == this.dataColumn && null != buffer) {
                final String data = this.getString(columnIndex);
                if (null != data) {
                    final char[] chars = data.toCharArray();
                    if (null == buffer.data || buffer.data.length < chars.length) {
                        buffer.data = chars;
                    } else {
                        // A shorter string is copied into the front of the existing array: 10
                        // chars into a 64-char buffer fill slots 0 to 9 and leave the rest as they
                        // were, and sizeCopied marks 10 as the valid length.
                        System.arraycopy(chars, 0, buffer.data, 0, chars.length);
                    }
                    buffer.sizeCopied = chars.length;
                    return;
                }
            }
            super.copyStringToBuffer(columnIndex, buffer);
        }

        @Override
        public final String getString(final int columnIndex) {
            // Any other column, including every column when dataColumn is -1, goes straight to the
            // wrapped cursor.
            if (columnIndex >= 0 && columnIndex == this.dataColumn) {
                return NativeHelper.ᐧ(super.getString(columnIndex));
            }
            return super.getString(columnIndex);
        }

    }

    /**
     * Counterpart of CrossProcessDataCursor for devices below API 15, with the same column lookup,
     * buffer handling and conversion.
     */
    static final class DataPathCursor extends CursorWrapper {

        private int dataColumn;

        public DataPathCursor(Cursor cursor) {
            super(cursor);
            this.dataColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
        }

        @Override
        public final void copyStringToBuffer(final int columnIndex, final CharArrayBuffer buffer) {
            if (columnIndex >= 0 && columnIndex == this.dataColumn && null != buffer) {
                // Calling this.getString rather than super.getString is what applies the
                // conversion before the chars are copied.
                final String data = this.getString(columnIndex);
                if (null != data) {
                    final char[] chars = data.toCharArray();
                    if (null == buffer.data || buffer.data.length < chars.length) {
                        buffer.data = chars;
                    } else {
                        System.arraycopy(chars, 0, buffer.data, 0, chars.length);
                    }
                    buffer.sizeCopied = chars.length;
                    return;
                }
            }
            super.copyStringToBuffer(columnIndex, buffer);
        }

        @Override
        public final String getString(final int columnIndex) {
            if (columnIndex >= 0 && columnIndex == this.dataColumn) {
                // The raw value, which can be null for a null cell, is passed to NativeHelper.ᐧ
                // and its result is returned as is.
                return NativeHelper.ᐧ(super.getString(columnIndex));
            }
            return super.getString(columnIndex);
        }

    }


}
