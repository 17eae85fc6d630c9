/*
 * Extracts every entry of a zip file into a target directory, creating folders and overwriting
 * existing files. resolveEntry checks that each entry's canonical path stays inside the target and
 * throws IOException otherwise, which stops extraction and leaves earlier entries written.
 */
package IxdaLor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * IO工具类
 */
public class ZipUtil {

    /**
     * 解压zip压缩文件
     *
     * @param zipPath zip文件路径
     * @param descDir 解压目标目录
     */
    public static void unzip(String zipPath, String descDir) throws Exception {
        try (ZipInputStream zipis = new ZipInputStream(new FileInputStream(zipPath))) {
        ZipEntry zipEntry;
        String entryName;
        while ((zipEntry = zipis.getNextEntry()) != null) {
            entryName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // Directory names end with '/', which is dropped, e.g. "res/img/" becomes
                // "res/img".
                entryName = entryName.substring(0, entryName.length() - 1);
                File folder = resolveEntry(descDir, entryName);
                folder.mkdirs();
                continue;
            }

            Logger.debug("ZipUtil",descDir + File.separator + entryName);

            File file = resolveEntry(descDir, entryName);

            if(!file.exists()){

                Logger.debug("ZipUtil","Create the file:" + descDir + File.separator + entryName);
                file.getParentFile().mkdirs();
                file.createNewFile();

            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            byte[] buf = new byte[1024];
            // After getNextEntry, reads from the stream return only the current entry's bytes and
            // then -1.
            while ((len = zipis.read(buf)) != -1) {
                fos.write(buf, 0, len);
                fos.flush();
            }
            }
        }
        }
    }

    private static File resolveEntry(String descDir, String entryName) throws IOException {
        // Canonical paths resolve "..", so entry "../x" under "/data/out" becomes "/data/x" and
        // fails the check. The separator added to the prefix stops "/data/out2/..." from counting
        // as inside "/data/out".
        String basePath = new File(descDir + File.separator).getCanonicalPath();
        File file = new File(descDir + File.separator + entryName);
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // An entry that resolves to the target directory itself is allowed.
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return file;
    }

}
