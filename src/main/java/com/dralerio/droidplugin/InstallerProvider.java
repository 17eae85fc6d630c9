/*
 * Handles a single provider call, "c.l.a.METHOD_DEXOPT", which compiles the dex file named in the
 * extras and returns a copy of those extras carrying this process id and a result code. The
 * calling thread installs path redirects and native dex2oat options, posts the compile to the main
 * looper and blocks on a ConditionVariable until that runnable opens it. It then checks
 * DexFile.isDexOptNeeded and, if the file still needs work, makes one DexFile.loadDex attempt. The
 * finally block deletes the swap file, resets the options and removes the redirects, undoing the
 * setup on both success and failure.
 */
package com.dralerio.droidplugin;

import IxdaLor.ActionReporter;
import IxdaLor.DexPathHelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.dralerio.helper.NativeHelper;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class InstallerProvider extends ContentProvider {

    private static final String TAG = InstallerProvider.class.getSimpleName();

    /**
     * Bound to the main looper, so the compile step always runs on the main thread whatever thread
     * calls call().
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Bundle call(String method, final String arg, Bundle extras) {
        // Any other method name falls through to the base ContentProvider implementation.
        if (TextUtils.equals("c.l.a.METHOD_DEXOPT", method)) {
            long sTime = System.currentTimeMillis();

            // The incoming bundle is copied rather than written to, and a null one becomes an
            // empty bundle, so the puts below always have a target.
            if (extras == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(extras);
            }

            extras.putInt("c.l.a.EXTRA_PID", Process.myPid());

            String loaderContext = extras.getString("c.l.a.EXTRA_CLASSLOADER_CONTEXT");
            // Declared outside the try so the finally block can delete the swap file even when a
            // later step throws.
            File swapDir = null;

            boolean aotFastCompiler = false;
            Bundle patchMaps = null;

            String path = null;
            String soFilePath = null;
            try {
                path = extras.getString("c.l.a.EXTRA_FILE_NAME");
                soFilePath = extras.getString("c.l.a.EXTRA_LIBRARY_NAME");

                aotFastCompiler = extras.getBoolean("c.l.a.EXTRA_FAST_MODE", false);
                patchMaps = extras.getBundle("c.l.a.EXTRA_REDIRECT_MAP");

                // Install the requested path redirects for the duration of the compilation
                if (patchMaps != null && patchMaps.size() > 0) {
                    Set<String> keySet = patchMaps.keySet();
                    for (String key : keySet) {
                        NativeHelper.redirectPath(key, patchMaps.getString(key));
                    }
                }
                swapDir = DexPathHelper.getSwapFile(getContext(), path);
                final ConditionVariable signal = new ConditionVariable();
                // These final copies exist only so the anonymous Runnable can capture the values.
                final File swapDir2 = swapDir;
                final String path2 = path;
                final String soFilePath2 = soFilePath;
                final long sTime2 = sTime;
                final String loaderContext2 = loaderContext;
                // Native options are set only on API 21 to 28. Fast mode passes the filter, with
                // an empty filter becoming null, plus the given thread count. Otherwise options
                // are set when the thread count is positive, or with zero threads on 22 and above.
                // On API 21 with no thread count, nothing is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (aotFastCompiler) {
                        String filter = extras.getString("c.l.a.EXTRA_DEX2OAT_COMPILER_FILTER", null);
                        int threadCount = extras.getInt("c.l.a.EXTRA_THREAD_COUNT", 0);
                        NativeHelper.setDex2oatOptions(path, TextUtils.isEmpty(filter) ? null : filter,
                                threadCount, swapDir.getPath(), loaderContext);
                    } else {
                        int threadCount = extras.getInt("c.l.a.EXTRA_THREAD_COUNT", 0);
                        if (threadCount > 0) {
                            NativeHelper.setDex2oatOptions(path, null, threadCount, swapDir.getPath(), loaderContext);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            NativeHelper.setDex2oatOptions(path, null, 0, swapDir.getPath(), loaderContext);
                        }
                    }
                }
                // Compile on the main thread and wait for it to finish
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // On Q and later the dex2oat argument list is built by hand, adding
                            // the class-loader context only when one was supplied. The oat and
                            // swap paths come from DexPathHelper.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ArrayList<String> args = new ArrayList<>();
                                args.add("--compiler-filter=quicken");
                                if (!TextUtils.isEmpty(loaderContext2)) {
                                    args.add("--class-loader-context=" + loaderContext2);
                                }
                                args.add("--generate-mini-debug-info");
                                args.add("--compact-dex-level=none");
                                args.add("--compilation-reason=install");
                                args.add("--dex-file=" + path2);
                                args.add("--oat-file=" + DexPathHelper.getOatFile(path2).getPath());
                                args.add("--input-vdex-fd=-1");
                                args.add("--swap-file=" + swapDir2.getPath());

                                NativeHelper.runDex2oat(args.toArray());
                            } else {
                                // Below Q, the dex is loaded by constructing a PathClassLoader
                                // over path2, using the parent of this context's loader. The
                                // loader object itself is not kept.
                                new PathClassLoader(path2, soFilePath2, getContext().getClassLoader().getParent());
                            }
                        } catch (Throwable e) {
                            long delay = System.currentTimeMillis() - sTime2;
                            ActionReporter.reportAction("InstallerProvider.call", "InstallerProvider_DexOpt",
                                    5, null, null, null,
                                    delay, path2, e.toString());
                        }
                        signal.open();
                    }
                });
                // The call must not run on the main thread, because this wait depends on the
                // runnable posted there.
                signal.block();
                // Result mapping: if no dexopt is needed, the result is 0 with report 1. If it is
                // still needed after loadDex, the result is 1 with report 3. If loadDex cleared
                // the need, the result is 0 with report 2.
                if (DexFile.isDexOptNeeded(path)) {
                    String outpath = DexPathHelper.getOptimizedDexPath(getContext(), path);
                    // The returned DexFile is closed right away because only its side effect on
                    // outpath is wanted.
                    DexFile loadDex = DexFile.loadDex(path, outpath, 0);
                    if (loadDex != null) {
                        loadDex.close();
                    }
                    if (DexFile.isDexOptNeeded(path)) {
                        extras.putInt("c.l.a.METHOD_DEXOPT_RESULT", 1);
                        StringBuilder sb = new StringBuilder();
                        File f = new File(outpath);
                        if (f.exists()) {
                            // For example, an existing 2048-byte output file yields "1,2048||",
                            // while a missing one yields "0,0||".
                            sb.append("1," + f.length() + "||");
                        } else {
                            sb.append("0,0||");
                        }
                        ActionReporter.reportAction("InstallerProvider.call", "InstallerProvider_DexOpt",
                                3, null, null, null,
                                System.currentTimeMillis() - sTime, path+","+outpath, sb.toString());
                    } else {
                        extras.putInt("c.l.a.METHOD_DEXOPT_RESULT", 0);
                        ActionReporter.reportAction("InstallerProvider.call", "InstallerProvider_DexOpt",
                                2, null, null, null,
                                System.currentTimeMillis() - sTime, path+","+outpath, null);
                    }
                } else {
                    extras.putInt("c.l.a.METHOD_DEXOPT_RESULT", 0);
                    ActionReporter.reportAction("InstallerProvider.call", "InstallerProvider_DexOpt",
                            1, null, null, null,
                            System.currentTimeMillis() - sTime, path, null);
                }
            } catch (Throwable e) {
                // Any throwable from the setup, the wait or the checks turns into result 2 and
                // report 4. The extras are still returned.
                extras.putInt("c.l.a.METHOD_DEXOPT_RESULT", 2);
                ActionReporter.reportAction("InstallerProvider.call", "InstallerProvider_DexOpt",
                        4, null, null, null,
                        System.currentTimeMillis() - sTime, path, e.toString());
            } finally {
                if (swapDir != null && swapDir.exists()) {
                    swapDir.delete();
                }
                // Runs on every call, even on API levels where options were never set. Everything
                // is cleared except the loader context.
                NativeHelper.setDex2oatOptions(null, null, 0, null, loaderContext);

                // Remove the path redirects again
                if (patchMaps != null && patchMaps.size() > 0) {
                    // Exceptions from removing redirects are swallowed, so cleanup cannot stop the
                    // extras from being returned.
                    try {
                        Set<String> keySet = patchMaps.keySet();
                        for (String key : keySet) {
                            NativeHelper.removeRedirect(key);
                        }
                    } catch (Exception patch_e) {

                    }
                }
            }
            // The caller reads c.l.a.METHOD_DEXOPT_RESULT and c.l.a.EXTRA_PID from this bundle.
            return extras;
        } else {
            return super.call(method, arg, extras);
        }
    }
}
