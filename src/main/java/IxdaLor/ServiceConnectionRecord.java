package IxdaLor;

/**
 * What the plugin manager service keeps of a pending intent's sender: the plugin it was made for.
 */
final class ServiceConnectionRecord {
    final String packageName;

    ServiceConnectionRecord(String packageName) {
        this.packageName = packageName;
    }
}
