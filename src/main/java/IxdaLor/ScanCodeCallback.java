package IxdaLor;

/**
 * 扫码的结果
 */
public interface ScanCodeCallback {
}
