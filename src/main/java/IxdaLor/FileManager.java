/*
 * Adds image inspection to the file operations, reporting width, height, type and orientation for
 * an image given as a stream or a file path. The result reaches an ImageInfoCallback as a map.
 * Both entry points decode only the bounds with BitmapFactory and normalize the MIME type with
 * getImageType. They read EXIF orientation only for jpeg, and orientationFromExif maps it to names
 * such as "up" or "left-mirrored". Any failure to read the orientation falls back to "up".
 */
package IxdaLor;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FileManager extends FileInterfaceManager {
    static final String IMAGE_TAG = "uh";

    public FileManager(Activity activity, InterfaceManager manager) {
        super(activity, manager);
    }

    /**
     * A missing orientation tag reads as -1 and, like any unlisted value, maps to "up"; e.g.
     * ORIENTATION_ROTATE_90 becomes "right".
     */
    private static String orientationFromExif(ExifInterface exifInterface) {
        if (exifInterface != null) {
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    return "up-mirrored";
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return "down";
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return "right";
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return "down-mirrored";
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return "right-mirrored";
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return "left-mirrored";
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return "left";
                case ExifInterface.ORIENTATION_NORMAL:
                    return "up";
                default:
                    return "up";
            }
        } else {
            return "up";
        }
    }

    /**
     * ExifInterface accepts an InputStream only from API 24 (N), so older devices always get "up";
     * an IOException also gives "up".
     */
    private static String orientationFromStream(InputStream inputStream) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return orientationFromExif(new ExifInterface(inputStream));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "up";
    }

    /**
     * Matches by substring on the lowercased MIME type, so "image/jpeg" gives "jpeg" and
     * "image/png" gives "png". A null type, which BitmapFactory leaves when it cannot decode the
     * data, gives "unknown".
     */
    public static String getImageType(String imgType) {
        if (imgType == null) {
            return "unknown";
        }
        String lowerCase = imgType.toLowerCase();
        if (lowerCase.indexOf("jpg") >= 0) {
            return "jpeg";
        }
        if (lowerCase.indexOf("jpeg") >= 0) {
            return "jpeg";
        }
        if (lowerCase.indexOf("png") >= 0) {
            return "png";
        }
        if (lowerCase.indexOf("gif") >= 0) {
            return "gif";
        }
        return "unknown";
    }

    private static String orientationFromPath(String filePath) {
        try {
            return orientationFromExif(new ExifInterface(filePath));
        } catch (IOException e) {
            e.printStackTrace();
            return "up";
        }
    }

    /**
     * Buffers the whole stream so its bytes can be read twice, once for the bounds and once for
     * EXIF.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public void getImageInfoFromStream(ImageInfoCallback callback, InputStream stream) {
        String orientationFromStream;
        try {
            // available() must report bytes up front; a stream that reports 0 gets "fail:file not
            // exist" without being read.
            if (stream != null && stream.available() > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth, outHeight and outMimeType without
                // allocating pixels; on a decode error, width and height come back as -1.
                options.inJustDecodeBounds = true;
                byte[] data = readAll(stream);
                BitmapFactory.decodeStream(new ByteArrayInputStream(data), new Rect(), options);
                int width = options.outWidth;
                int height = options.outHeight;
                String imageType = getImageType(options.outMimeType);
                // Only "jpeg" reaches the EXIF read, since getImageType never returns "jpg".
                if (imageType.indexOf("jpg") < 0 && imageType.indexOf("jpeg") < 0) {
                    orientationFromStream = "up";
                } else {
                    orientationFromStream = orientationFromStream(new ByteArrayInputStream(data));
                }
                HashMap hashMap = new HashMap();
                hashMap.put("width", Integer.valueOf(width));
                hashMap.put("height", Integer.valueOf(height));
                hashMap.put("type", imageType);
                hashMap.put("orientation", orientationFromStream);
                callback.onSuccess(hashMap);
                return;
            }
            callback.onFail("fail:file not exist");
        } catch (Exception e) {
            callback.onFail("fail:" + e.getMessage());
        }
    }

    public void getImageInfoFromFile(ImageInfoCallback imageInfoCallback, String filePath) {
        String orientationFromPath;
        File file = new File(filePath);
        // A missing or zero-length file fails before any decoding.
        if (!file.exists() || file.length() <= 0) {
            imageInfoCallback.onFail("fail:file not exist");
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            String imageType = getImageType(options.outMimeType);
            if (imageType.indexOf("jpg") >= 0 || imageType.indexOf("jpeg") >= 0) {
                orientationFromPath = orientationFromPath(filePath);
            } else {
                orientationFromPath = "up";
            }
            HashMap hashMap = new HashMap();
            hashMap.put("width", Integer.valueOf(width));
            hashMap.put("height", Integer.valueOf(height));
            hashMap.put("type", imageType);
            hashMap.put("orientation", orientationFromPath);
            imageInfoCallback.onSuccess(hashMap);
        } catch (Exception e) {
            imageInfoCallback.onFail("fail:" + e.getMessage());
        }
    }
}
