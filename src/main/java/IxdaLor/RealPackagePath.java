/*
 * Holds the five path strings of one package, each set once in the constructor: its name, APK
 * file, data directory, native library directory and dalvik path.
 */
package IxdaLor;

public final class RealPackagePath {
    public final String apkFile;
    public final String dalvikFullPath;
    public final String dataPath;
    public final String nativeLibPath;
    public final String packageName;

    public RealPackagePath(String pkgName, String apkFilePath, String dataDirPath, String nativeLibraryPath, String dalvikPath) {
        this.packageName = pkgName;
        this.apkFile = apkFilePath;
        this.dataPath = dataDirPath;
        this.nativeLibPath = nativeLibraryPath;
        this.dalvikFullPath = dalvikPath;
    }

    /**
     * Prints each field as label:value in a fixed order. A null field prints as null.
     */
    @Override
    public final String toString() {
        StringBuilder strBuilder = new StringBuilder("RealPackagePath[");
        
        strBuilder.append("packageName:").append(this.packageName);
        strBuilder.append(",apkfile:").append(this.apkFile);
        strBuilder.append(",dataPath:").append(this.dataPath);
        strBuilder.append(",nativeLibPath:").append(this.nativeLibPath);
        strBuilder.append(",dalvikFullPath:").append(this.dalvikFullPath);
        
        return strBuilder.append("]").toString();
    }
}
