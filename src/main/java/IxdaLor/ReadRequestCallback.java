/*
 * This callback runs when a "reading" reward request finishes. It clears the pending readCall and
 * adds one to failCount on failure. On success it resets failCount to 1.
 */
package IxdaLor;

class ReadRequestCallback implements BooleanCallback {
    final ReadTimeManager.ReadTimeInfo readInfo;

    ReadRequestCallback(ReadTimeManager.ReadTimeInfo readInfo) {
        this.readInfo = readInfo;
    }

    @Override
    public void call(boolean success) {
        readInfo.readCall = null;
        if (!success) {
            readInfo.failCount++;
        }
        else {
            readInfo.failCount = 1;
        }
    }
}
