/*
 * Receives the outcome of a permission request for one named permission.
 */
package IxdaLor;

/**
 * 权限请求回调处理类
 */
public interface PermissionCallback {

    void onPermissionGranted(String permission);

    void onPermissionDenied(String permission);
}
