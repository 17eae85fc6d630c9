/*
 * Measures and clears the disk space used by plugins. The static block rebuilds the directory
 * templates from the app context; getInstalledPluginNames gathers plugin names from two folders
 * and PluginManager2, and getPluginStorageInfo sizes each plugin's code, data, sdcard and
 * dalvik-cache files into a PluginStorageInfo. computeStorageStats measures one plugin after
 * another and caches the grand total, while getPluginStorageStats measures them on a thread pool
 * and waits on a semaphore; both sort the result by total size, smallest first. clearPlugin and
 * clearPluginCache remove plugin files through the recursive deleteFile.
 */
package IxdaLor;

import android.content.pm.ApplicationInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginStorage {
	/**
	 * Size record for one plugin in which -1 marks a folder that was not found; the getters turn
	 * -1 into 0 so sums stay correct.
	 */
	public static class PluginStorageInfo {
		/**
		 * 缓存配置的初始化值均为-1，为0表示文件夹存在，但上面无文件
		 */
		public String packageName; // 包名兼id
		/**
		 * 插件程序所占空间
		 */
		long pluginSize = -1;
		/**
		 * 插件数据所占空间
		 */
		long pluginDataSize = -1;
		/**
		 * 插件sdcard所占空间，路径为/sdcard/Android/data/c.l.a/ps/{PackageName}
		 */
		long sdcardSize = -1;
		/**
		 * 插件在dalvik-cache目录下的文件所占空间
		 */
		long apkSize = -1;

		/**
		 * Summed from the cache folders inside the plugin data and sdcard folders, which those
		 * sizes already include, so getTotalSize leaves it out.
		 */
		long cacheSize = -1;
		/**
		 * E.g. plugin 500, data -1, sdcard 200, apk 100 gives 500 + 0 + 200 + 100 = 800.
		 */
		public long getTotalSize() {
			return getPluginSize() + getPluginDataSize() + getSdcardSize() + getApkSize();
		}

		public boolean isEmpty() {
			// True only while all four counted fields are still -1; cacheSize is not checked, and
			// the non-short-circuit & gives the same result as && here.
			return (pluginSize == -1 & pluginDataSize == -1 & sdcardSize == -1) & apkSize == -1;
		}

		/**
		 * Strictly greater, so equal totals are false both ways, which the sort comparators turn
		 * into 0.
		 */
		public boolean isBiggerThan(PluginStorageInfo pluginStorage) {
			return getTotalSize() > pluginStorage.getTotalSize();
		}

		public long getPluginSize() {
			return pluginSize == -1 ? 0 : pluginSize;
		}

		public void setPluginSize(long aPluginSize) {
			pluginSize = aPluginSize;
		}

		public long getPluginDataSize() {
			return pluginDataSize == -1 ? 0 : pluginDataSize;
		}

		/**
		 * Tells a missing data folder (-1) apart from an empty one (0), which the getter cannot.
		 */
		public boolean hasNoPluginData() {
			return pluginDataSize == -1;
		}

		public long getSdcardSize() {
			return sdcardSize == -1 ? 0 : sdcardSize;
		}

		public boolean hasNoSdcard() {
			return sdcardSize == -1;
		}

		public long getApkSize() {
			return apkSize == -1 ? 0 : apkSize;
		}

		public long getCacheSize() {
			return cacheSize == -1 ? 0 : cacheSize;
		}

		public boolean hasNoCache() {
			return cacheSize == -1;
		}
	}

	/**
	 * Each template has one %s for the package name; the static block replaces these defaults once
	 * the app context is available.
	 */
	private static String pluginDirFormat          = StoragePaths.baseDir + "/plugin/%s/";
    private static String pluginDataDirFormat      = StoragePaths.baseDir + "/plugin/data/%s/";
    private static String externalPsDirFormat      = "/sdcard/Android/data/c.l.a/ps/%s/";
	private static String dalvikCacheDir           = "/sdcard/Android/data/c.l.a/plugin/dalvik-cache/";
	/**
	 * -1 means not yet computed; only computeStorageStats sets it and getTotalStorageSize reads
	 * it.
	 */
	private static long   cachedTotalSize          = -1;

	static {
        // Runs on first use of the class, so AppBoxApplication must already hold a context; the
        // external template keeps its default when getExternalFilesDir returns null.
        pluginDirFormat = AppBoxApplication.getAppContext().getFilesDir().getParent() + "/plugin/%s/";
        pluginDataDirFormat = AppBoxApplication.getAppContext().getFilesDir().getParent() + "/plugin/data/%s/";
        if (AppBoxApplication.getAppContext().getExternalFilesDir(null) != null) {
			externalPsDirFormat = AppBoxApplication.getAppContext().getExternalFilesDir(null).getParent() + "/ps/%s/";
		}
        dalvikCacheDir = AppBoxApplication.getAppContext().getFilesDir().getParent() + "/plugin/dalvik-cache/";
	}

	public static PluginStorageInfo getPluginStorageInfo(final String packageName) {
		try {
			PluginStorageInfo storage = new PluginStorageInfo();
			storage.packageName = packageName;
			File pluginFile = new File(
                    String.format(pluginDirFormat, packageName));
			// A missing path or a plain file is recorded as -1, not 0, so hasNo... checks can tell
			// it from an empty folder.
			if (pluginFile.exists() && pluginFile.isDirectory()) {
                storage.pluginSize = FileSizeUtil.getDirectorySize(pluginFile).longValue();
			} else {
				storage.pluginSize = -1;
			}

			File pluginDataFile = new File(String.format(
                    pluginDataDirFormat, packageName));
			if (pluginDataFile.exists() && pluginDataFile.isDirectory()) {
                storage.pluginDataSize = FileSizeUtil.getDirectorySize(pluginDataFile).longValue();
			} else {
				storage.pluginDataSize = -1;
			}

			File externalPsFile = new File(String.format(externalPsDirFormat,
					packageName));
			if (externalPsFile.exists() && externalPsFile.isDirectory()) {
                storage.sdcardSize = FileSizeUtil.getDirectorySize(externalPsFile).longValue();
			} else {
				storage.sdcardSize = -1;
			}

			// dalvik-cache文件比较特殊，是插件本体的odex文件，同样会占用空间
			File[] dalvikFiles = new File(dalvikCacheDir)
					.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String filename) {
							if (filename.contains(packageName)) {
								return true;
							} else {
								return false;
							}
						}
					});
			// Set only when exactly one file name contains the package name; no match or several
			// matches leave apkSize at -1.
			if (dalvikFiles != null && dalvikFiles.length == 1) {
				storage.apkSize = dalvikFiles[0].length();
			}

			// 缓存比较特殊，需要单独计算，参考/data/data下的cache和sdcard下cache目录
			File pluginCacheFile = new File(String.format(pluginDataDirFormat, packageName), "cache");
			if (pluginCacheFile.exists()) {
                // getCacheSize reads -1 as 0, so the first folder starts the sum from 0; e.g. 300
                // here and 200 below give 500.
                storage.cacheSize = storage.getCacheSize() + FileSizeUtil.getDirectorySize(pluginCacheFile).longValue();
            }
			// The package name fills both %s; e.g. package x gives <ps>/x//Android/data/x/cache.
			File pluginExternalCacheFile = new File(String.format(externalPsDirFormat
					+ "/Android/data/%s/cache", packageName, packageName));
			if (pluginExternalCacheFile.exists()) {
                storage.cacheSize = storage.getCacheSize() + FileSizeUtil.getDirectorySize(pluginExternalCacheFile).longValue();
            }

			return storage;
		} catch (Exception e) {
			LogUtil.logException(null, e);
		}
		return null;
	}
	/**
	 * Union of names from the private plugin data folder, the sdcard ps folder and PluginManager2;
	 * the set drops duplicates, and these two folders are built from /data/data and /sdcard rather
	 * than from the templates.
	 */
	public static HashSet<String> getInstalledPluginNames() {
		HashSet<String> pluginNamesInFile = new HashSet<String>();
		File file = new File("/data/data/"
				+ AppBoxApplication.getAppContext().getPackageName()
				+ "/plugin/data/");
		if (file.exists() && file.isDirectory()) {
			File[] listFiles = file.listFiles();
			if (listFiles != null) {
				for (File list : listFiles) {
					pluginNamesInFile.add(list.getName());
				}
			}
		}
		
		// 查找插件自己的sd卡目录
		File externalFile = new File("/sdcard/Android/data/"
				+ AppBoxApplication.getAppContext().getPackageName() + "/ps/");
		if (externalFile.exists() && externalFile.isDirectory()) {
			File[] listFiles = externalFile.listFiles();
			if (listFiles != null) {
				for (File list : listFiles) {
					pluginNamesInFile.add(list.getName());
				}
			}
		}
		// A RemoteException from PluginManager2 is ignored, so the names found on disk are still
		// returned.
		try {
			List<ApplicationInfo> apps = PluginManager2.getInstance().getInstalledApplications(0);
			for (int i = 0; i < apps.size(); i++) {
				pluginNamesInFile.add(apps.get(i).packageName);
			}
		} catch (RemoteException e) {
		}

		return pluginNamesInFile;
	}

	// 计算各插件的存储空间，并缓存总占用空间
	public static LinkedList<PluginStorageInfo> computeStorageStats() {
		final LinkedList<PluginStorageInfo> resultList = new LinkedList<PluginStorageInfo>();
		long totalStorage = 0;
		try {
			// If an exception stops the loop, cachedTotalSize keeps its old value while the
			// partial list is still sorted and returned.
			HashSet<String> pluginNames = getInstalledPluginNames();
			for (String pluginName : pluginNames) {
				PluginStorageInfo pluginStorageInfo = getPluginStorageInfo(pluginName);
				if (pluginStorageInfo != null) {
					resultList.add(pluginStorageInfo);
					totalStorage += pluginStorageInfo.getTotalSize();
				}
			}

            // 计算总占用空间
            cachedTotalSize = totalStorage;
		} catch (Exception e) {
			LogUtil.logException(null, e);
		}

		// 对所有插件按照所占空间大小从小到大排序
		Collections.sort(resultList, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				// Returns 1 when lhs is larger, giving ascending order by getTotalSize.
				return compareSize((PluginStorageInfo) lhs, (PluginStorageInfo) rhs);
			}

			public int compareSize(PluginStorageInfo lhs, PluginStorageInfo rhs) {
				if (lhs.isBiggerThan(rhs)) {
					return 1;
				}
				if (rhs.isBiggerThan(lhs)) {
					return -1;
				}
				return 0;
			}
		});
		return resultList;
	}

	public static long getTotalStorageSize() {
		// Lazily runs the full scan only to fill the cache; later calls return the stored value
		// until computeStorageStats runs again, and -1 is returned if that scan fails before
		// storing.
		if (cachedTotalSize == -1) {
			computeStorageStats();
		}
		return cachedTotalSize;
	}

	/**
	 * Same result as computeStorageStats but measured in parallel; it does not update
	 * cachedTotalSize.
	 */
	public static List<PluginStorageInfo> getPluginStorageStats() {
		final HashSet<String> pluginNames = getInstalledPluginNames();
		final int totalNum = pluginNames.size();
		if (totalNum == 0) {
			return new LinkedList<PluginStorageInfo>();
		}
		// Pool size is min(plugins, 10, cores); e.g. 3 plugins on 8 cores gives 3 threads, 20
		// plugins on 8 cores gives 8.
		int threadPoolSize = Math.min(totalNum, Math.min(10, Runtime.getRuntime().availableProcessors()));
		ExecutorService executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 10L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private final AtomicInteger threadCounter = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r);
						t.setName("getPluginStorageStats-"
								+ threadCounter.getAndIncrement() + "-" + t.getId());
						return t;
					}
				});
		// Starts with no permits; each task releases one in finally, so acquire(totalNum) returns
		// once every task has ended, whether it succeeded or failed.
		final Semaphore semaphore = new Semaphore(0, false);
		// Synchronized because worker threads add to it concurrently.
		final List<PluginStorageInfo> resultList = Collections.synchronizedList(new LinkedList<PluginStorageInfo>());
		try {
			for (final String pluginName : pluginNames) {
				executor.submit(new Runnable() {
					@Override
					public void run() {
						try {
							PluginStorageInfo pluginStorageInfo = getPluginStorageInfo(pluginName);
							if (pluginStorageInfo != null) {
								resultList.add(pluginStorageInfo);
							}
						} catch (Throwable t) {
							LogUtil.logException(null, t);
						} finally {
							semaphore.release();
						}
					}
				});
			}
		} catch (Exception e) {
			LogUtil.logException(null, e);
		}
		try {
			semaphore.acquire(totalNum);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, cancels queued and running tasks and returns an empty
			// list instead of partial results.
			Thread.currentThread().interrupt();
			executor.shutdownNow();
			return new LinkedList<PluginStorageInfo>();
		}
		// All tasks have finished here, so the pool can stop and the list can be sorted without
		// concurrent adds.
		executor.shutdown();
		// 对所有插件按照所占空间大小从小到大排序
		Collections.sort(resultList, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareSize((PluginStorageInfo) lhs, (PluginStorageInfo) rhs);
			}

			public int compareSize(PluginStorageInfo lhs, PluginStorageInfo rhs) {
				if (lhs.isBiggerThan(rhs)) {
					return 1;
				}
				if (rhs.isBiggerThan(lhs)) {
					return -1;
				}
				return 0;
			}
		});
		return resultList;
	}

	/**
	 * Sums everything under the app's private data root except plugin and under the external files
	 * root except ps; on an exception, such as a null directory, the sum gathered so far is
	 * returned.
	 */
	public static long getAppDataSize() {
		long appAllDataSize = 0;
		try {
			File[] fs = AppBoxApplication.getAppContext().getFilesDir().getParentFile().listFiles();
			for (File f : fs) {
				if (TextUtils.equals("plugin", f.getName())) {
					// 跳过插件数据目录
					continue;
				}
				appAllDataSize += FileSizeUtil.getDirectorySize(f).longValue();
			}

			File[] externalfs = AppBoxApplication.getAppContext().getExternalFilesDir(null).getParentFile().listFiles();
			for (File f : externalfs) {
				if (TextUtils.equals("ps", f.getName())) {
					// 跳过插件sd卡目录
					continue;
				}
				appAllDataSize += FileSizeUtil.getDirectorySize(f).longValue();
			}
		} catch (Exception e) {
			LogUtil.logException(null, e);
			return appAllDataSize;
		}

		return appAllDataSize;
	}

	// 删除指定插件的数据文件，可选删除sd卡数据
	public static void clearPlugin(String pluginPackageName,
			boolean clearSdcardData) {
		// Deletes the contents of the plugin data folder but keeps the folder itself and its lib
		// subfolder; failures are ignored.
		File file = new File(String.format(
                pluginDataDirFormat, pluginPackageName));
		if (file.exists()) {
			// 不删除lib目录
			try {
				File[] listFiles = file.listFiles();
				for (File dirFile : listFiles) {
					if (TextUtils.equals("lib", dirFile.getName())) {
						continue;
					}
					deleteFile(dirFile);
				}
			} catch (Exception e) {
			}
		}
		// Removes the whole sdcard folder of the plugin, including the folder itself.
		if (clearSdcardData) {
			file = new File(String.format(externalPsDirFormat, pluginPackageName));
			if (file.exists()) {
				deleteFile(file);
			}
		}
	}

	// 清理插件缓存
	public static void clearPluginCache(String pluginPackageName) {
		// The same two cache folders that getPluginStorageInfo counts into cacheSize.
		File file = new File(String.format(
                pluginDataDirFormat, pluginPackageName), "cache");
		if (file.exists()) {
			deleteFile(file);
		}

		file = new File(String.format(externalPsDirFormat
				+ "/Android/data/%s/cache", pluginPackageName,
				pluginPackageName));
		if (file.exists()) {
			deleteFile(file);
		}
	}

	/**
	 * A symlink is deleted as a link without entering its target; if the link check throws,
	 * nothing is deleted.
	 */
	public static void deleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		try {
			if (FileSizeUtil.isSymlink(file)) {
				file.delete();
				return;
			}
		} catch (Exception e) {
			return;
		}
		// Children are deleted first because File.delete fails on a non-empty folder; the result
		// of each delete is not checked.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				int i = 0;
				for (; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}
		file.delete();
	}
}
