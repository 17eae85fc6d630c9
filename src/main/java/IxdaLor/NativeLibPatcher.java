/*
 * Uses reflection to edit the native library search path of a BaseDexClassLoader, so that its
 * directories pass through NativeHelper.ʾ and /system/lib and /vendor/lib are added when absent.
 * patchNativeLibraryPaths reads the loader's pathList object and then works on three of its fields
 * in turn: nativeLibraryDirectories (as a List or a File array), nativeLibraryPathElements through
 * patchNativeLibraryElements, and, on API 23 and later, systemNativeLibraryDirectories. Each step
 * has its own catch, so a field that is missing on one platform version skips only that step. In
 * the File array cases, getCustomNativeLibDir may add a per-process directory; it needs setContext
 * to have been called first.
 */
package IxdaLor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dralerio.helper.NativeHelper;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeLibPatcher {
    /**
     * Maps one directory path to another. At every call site, a null, empty or unchanged result
     * leaves the entry as it was.
     */
    interface PathTransformer {
        String transform(String originalPath);
    }

    /**
     * Set by setContext and read only by getCustomNativeLibDir. While it is null, no per-process
     * directory is added.
     */
    private static Context appContext;
    private static final String logTag = NativeLibPatcher.class.getSimpleName();

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Returns the native library directory PathUtils gives for the current process name, but only when that
     * name differs from the package name. Returns null for the package's own process, an empty
     * process name, a missing context, or any exception.
     */
    private static String getCustomNativeLibDir() {
        try {
            if (appContext != null) {
                String curProcName = ProcessNameUtil.getProcessName();
                // Example: a process named pkg:remote in package pkg passes this check, while a
                // process named pkg gets null.
                if (!TextUtils.isEmpty(curProcName) && !TextUtils.equals(curProcName, appContext.getPackageName())) {
                    String customNativeLibsDir = PathUtils.getNativeLibraryDir(appContext, curProcName, false);
                    return customNativeLibsDir;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        return null;
    }

    // Rewrites the class loader's native library directories and appends /system/lib and /vendor/lib.
    public static void patchNativeLibraryPaths(ClassLoader classLoader) throws IllegalAccessException, NoSuchFieldException {
        // Every path rewritten in this method and in patchNativeLibraryElements goes through this
        // one converter.
        PathTransformer converter = new PathTransformer() {
            @Override
            public String transform(String originalPath) {
                return NativeHelper.ʾ(originalPath);
            }
        };

        // If pathList itself cannot be read, NoSuchFieldException or IllegalAccessException
        // reaches the caller. Later failures are swallowed step by step.
        Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
        pathListField.setAccessible(true);
        Object pathListValue = pathListField.get(classLoader);
        // A loader with no pathList is left untouched, and none of the three steps runs.
        if (pathListValue == null) {
            return;
        }
        
        Class<?> pathListType = pathListValue.getClass();
        try {
            // The declared type of the field picks the branch: a List is edited in place and a
            // File array is replaced. Any other type changes nothing here.
            Field nativeLibraryDirectoriesField = pathListType.getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectoriesField.setAccessible(true);
            Object nativeLibraryDirectoriesValue = nativeLibraryDirectoriesField.get(pathListValue);
            
            if (nativeLibraryDirectoriesField.getType() == List.class) {
                if (nativeLibraryDirectoriesValue != null) {
                    List<File> dirFileList = (List<File>) nativeLibraryDirectoriesValue;
                    List<File> convertedList = new ArrayList<>();
                    
                    // Each entry keeps its position, with a converted path replacing the original
                    // File. In the List case, order and duplicates are kept.
                    for (File file : dirFileList) {
                        String filePath = file.getPath();
                        
                        String fixedPath = converter.transform(filePath);
                        if (!TextUtils.isEmpty(fixedPath) && !TextUtils.equals(filePath, fixedPath)) {
                            convertedList.add(new File(fixedPath));
                        } else {
                            convertedList.add(file);
                        }
                    }
                    
                    // File.equals compares paths, so an existing /system/lib entry, whether
                    // converted or not, prevents a second copy.
                    File systemLibFile = new File("/system/lib");
                    if (!convertedList.contains(systemLibFile)) {
                        convertedList.add(systemLibFile);
                    }

                    File vendorLibFile = new File("/vendor/lib");
                    if (!convertedList.contains(vendorLibFile)) {
                        convertedList.add(vendorLibFile);
                    }

                    // The list object held by pathList is refilled in place rather than replaced,
                    // so any other holder of that same list sees the change.
                    dirFileList.clear();
                    dirFileList.addAll(convertedList);
                } else {
                    // A null List is replaced by a new list that holds only the two system
                    // directories.
                    List<File> defaultList = new ArrayList<>();
                    defaultList.add(new File("/system/lib"));
                    defaultList.add(new File("/vendor/lib"));
                    nativeLibraryDirectoriesField.set(pathListValue, defaultList);
                }
            } else if (nativeLibraryDirectoriesField.getType() == File[].class) {
                if (nativeLibraryDirectoriesValue != null) {
                    File[] dirFileArray = (File[]) nativeLibraryDirectoriesValue;

                    if (dirFileArray.length > 0) {
                        List<File> combinedList = new ArrayList<>();
                        
                        // Converted paths are written back into the old array itself, while
                        // combinedList keeps each directory once, dropping duplicates.
                        for (int i = 0; i < dirFileArray.length; i++) {
                            String currentPath = dirFileArray[i].getPath();
                            String processedPath = converter.transform(currentPath);
                            
                            if (!TextUtils.isEmpty(processedPath) && !TextUtils.equals(currentPath, processedPath)) {
                                dirFileArray[i] = new File(processedPath);
                            }
                            
                            if (!combinedList.contains(dirFileArray[i])) {
                                combinedList.add(dirFileArray[i]);
                            }
                        }
                        
                        File sysLibFile = new File("/system/lib");
                        if (!combinedList.contains(sysLibFile)) {
                            combinedList.add(sysLibFile);
                        }

                        File vendorLibFile = new File("/vendor/lib");
                        if (!combinedList.contains(vendorLibFile)) {
                            combinedList.add(vendorLibFile);
                        }

                        // Here the per-process directory goes last, after /system/lib and
                        // /vendor/lib. In the empty and null array cases below, it goes first.
                        String customLibDir = getCustomNativeLibDir();
                        if (customLibDir != null) {
                            File customDirFile = new File(customLibDir);
                            if (!combinedList.contains(customDirFile)) {
                                combinedList.add(customDirFile);
                            }
                        }

                        // A new array is set only when the combined list holds a directory the
                        // old array lacks. For example, [a, a] becomes [a, /system/lib,
                        // /vendor/lib], which adds new entries, so it is set. If nothing new was
                        // added, the old array stays, already rewritten in place.
                        if (!Arrays.asList(dirFileArray).containsAll(combinedList)) {
                            File[] newFileArray = combinedList.toArray(new File[combinedList.size()]);
                            nativeLibraryDirectoriesField.set(pathListValue, newFileArray);
                        }
                    } else {
                        // An empty array is replaced outright: with [custom, /system/lib,
                        // /vendor/lib] when a per-process directory exists, and otherwise with
                        // just the two system directories.
                        String customLibDir = getCustomNativeLibDir();
                        if (customLibDir != null) {
                            nativeLibraryDirectoriesField.set(pathListValue, new File[] { 
                                new File(customLibDir), 
                                new File("/system/lib"), 
                                new File("/vendor/lib") 
                            });
                        } else {
                            nativeLibraryDirectoriesField.set(pathListValue, new File[] { 
                                new File("/system/lib"), 
                                new File("/vendor/lib") 
                            });
                        }
                    }
                } else {
                    // A null array gets the same replacement as an empty one.
                    String customLibDir = getCustomNativeLibDir();
                    if (customLibDir != null) {
                        nativeLibraryDirectoriesField.set(pathListValue, new File[] { 
                            new File(customLibDir), 
                            new File("/system/lib"), 
                            new File("/vendor/lib") 
                        });
                    } else {
                        nativeLibraryDirectoriesField.set(pathListValue, new File[] { 
                            new File("/system/lib"), 
                            new File("/vendor/lib") 
                        });
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            // Runs even if the directory step above failed. Its boolean result is ignored here.
            patchNativeLibraryElements(converter, pathListValue, pathListType);
        } catch (Exception e) {
        }

        try {
            // Applies only on API 23 and later. The system list gets no path conversion; it is
            // extended in place, and a null list is replaced with the two system directories.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Field systemLibDirsField = pathListType.getDeclaredField("systemNativeLibraryDirectories");
                systemLibDirsField.setAccessible(true);
                Object systemLibDirsValue = systemLibDirsField.get(pathListValue);

                if (systemLibDirsField.getType() == List.class) {
                    File systemLibFileDir = new File("/system/lib");
                    File vendorLibFileDir = new File("/vendor/lib");
                    
                    if (systemLibDirsValue != null) {
                        List<File> systemDirList = (List<File>) systemLibDirsValue;
                        if (!systemDirList.contains(systemLibFileDir)) {
                            systemDirList.add(systemLibFileDir);
                        }
                        if (!systemDirList.contains(vendorLibFileDir)) {
                            systemDirList.add(vendorLibFileDir);
                        }
                    } else {
                        List<File> newSystemDirList = new ArrayList<>();
                        newSystemDirList.add(systemLibFileDir);
                        newSystemDirList.add(vendorLibFileDir);
                        systemLibDirsField.set(pathListValue, newSystemDirList);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when it installs a new two-element array for a null or empty field.
     * Rewriting existing elements in place still returns false, and below API 23 it does nothing
     * and returns false.
     */
    private static boolean patchNativeLibraryElements(PathTransformer converter, Object pathListValue, Class<?> pathListType) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        boolean isModified = false;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Field nativeLibraryPathElementsField = pathListType.getDeclaredField("nativeLibraryPathElements");
            nativeLibraryPathElementsField.setAccessible(true);
            Object elementsValue = nativeLibraryPathElementsField.get(pathListValue);
            
            if (!nativeLibraryPathElementsField.getType().isArray()) {
                return false;
            }

            if (elementsValue == null) {
                Object newElementsArray;
                
                // Up to API 25 the new array holds DexPathList$Element objects built from (dir,
                // true, null, null). Later versions use NativeLibraryElement built from a single
                // File. In both cases index 0 is /system/lib and index 1 is /vendor/lib.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Class<?> elementClass = Class.forName("dalvik.system.DexPathList$Element");
                    Constructor<?> elementConstructor = elementClass.getDeclaredConstructor(new Class[]{File.class, Boolean.TYPE, File.class, DexFile.class});
                    elementConstructor.setAccessible(true);
                    newElementsArray = Array.newInstance(elementClass, 2);
                    Array.set(newElementsArray, 0, elementConstructor.newInstance(new File("/system/lib"), true, null, null));
                    Array.set(newElementsArray, 1, elementConstructor.newInstance(new File("/vendor/lib"), true, null, null));
                } else {
                    Class<?> nativeLibElementClass = Class.forName("dalvik.system.DexPathList$NativeLibraryElement");
                    Constructor<?> nativeLibConstructor = nativeLibElementClass.getDeclaredConstructor(new Class[]{File.class});
                    nativeLibConstructor.setAccessible(true);
                    newElementsArray = Array.newInstance(nativeLibElementClass, 2);
                    Array.set(newElementsArray, 0, nativeLibConstructor.newInstance(new File("/system/lib")));
                    Array.set(newElementsArray, 1, nativeLibConstructor.newInstance(new File("/vendor/lib")));
                }

                nativeLibraryPathElementsField.set(pathListValue, newElementsArray);
                return true;
            }
            
            Object[] elementsArray = (Object[]) elementsValue;
            // An empty array is handled exactly like a null one.
            if (elementsArray.length <= 0) {
                Object newElementsArray;
                
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    Class<?> elementClass = Class.forName("dalvik.system.DexPathList$Element");
                    Constructor<?> elementConstructor = elementClass.getDeclaredConstructor(new Class[]{File.class, Boolean.TYPE, File.class, DexFile.class});
                    elementConstructor.setAccessible(true);
                    newElementsArray = Array.newInstance(elementClass, 2);
                    Array.set(newElementsArray, 0, elementConstructor.newInstance(new File("/system/lib"), true, null, null));
                    Array.set(newElementsArray, 1, elementConstructor.newInstance(new File("/vendor/lib"), true, null, null));
                } else {
                    Class<?> nativeLibElementClass = Class.forName("dalvik.system.DexPathList$NativeLibraryElement");
                    Constructor<?> nativeLibConstructor = nativeLibElementClass.getDeclaredConstructor(new Class[]{File.class});
                    nativeLibConstructor.setAccessible(true);
                    newElementsArray = Array.newInstance(nativeLibElementClass, 2);
                    Array.set(newElementsArray, 0, nativeLibConstructor.newInstance(new File("/system/lib")));
                    Array.set(newElementsArray, 1, nativeLibConstructor.newInstance(new File("/vendor/lib")));
                }

                nativeLibraryPathElementsField.set(pathListValue, newElementsArray);
                return true;
            }
            
            // Field lookups use the first element's class and reuse it for every entry. A missing
            // field throws NoSuchFieldException, which the caller ignores.
            Class<?> sampleElementClass = elementsArray[0].getClass();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                Field sampleDirField = sampleElementClass.getDeclaredField("dir");
                sampleDirField.setAccessible(true);
                
                Field sampleIsDirectoryField = sampleElementClass.getDeclaredField("isDirectory");
                sampleIsDirectoryField.setAccessible(true);
                
                // Only elements whose isDirectory is true and whose dir is non-null are converted.
                // Elements with isDirectory false keep their dir.
                if (sampleDirField.getType() == File.class && sampleIsDirectoryField.getType() == Boolean.TYPE) {
                    for (int i = 0; i < elementsArray.length; i++) {
                        Boolean isDirVal = (Boolean) sampleIsDirectoryField.get(elementsArray[i]);
                        boolean isDir = (isDirVal != null) ? isDirVal.booleanValue() : false;
                        
                        if (isDir) {
                            Object fileInstance = sampleDirField.get(elementsArray[i]);
                            if (fileInstance != null) {
                                String filePath = ((File) fileInstance).getPath();
                                String newFilePath = converter.transform(filePath);
                                
                                if (!TextUtils.isEmpty(newFilePath) && !TextUtils.equals(filePath, newFilePath)) {
                                    sampleDirField.set(elementsArray[i], new File(newFilePath));
                                }
                            }
                        }
                    }
                }
            } else {
                // From API 26 on, only elements whose zipDir is null have their path converted.
                // Elements with a zipDir are skipped.
                Field sampleZipDirField = sampleElementClass.getDeclaredField("zipDir");
                sampleZipDirField.setAccessible(true);
                
                Field samplePathField = sampleElementClass.getDeclaredField("path");
                samplePathField.setAccessible(true);
                
                if (samplePathField.getType() == File.class) {
                    for (int i = 0; i < elementsArray.length; i++) {
                        Object zipDirVal = sampleZipDirField.get(elementsArray[i]);
                        
                        if (zipDirVal == null) {
                            Object fileInstance = samplePathField.get(elementsArray[i]);
                            if (fileInstance != null) {
                                String filePath = ((File) fileInstance).getPath();
                                String newFilePath = converter.transform(filePath);
                                
                                if (!TextUtils.isEmpty(newFilePath) && !TextUtils.equals(filePath, newFilePath)) {
                                    samplePathField.set(elementsArray[i], new File(newFilePath));
                                }
                            }
                        }
                    }
                }
            }
        }
        return isModified;
    }
}
