/*
 * Callback that hands a single String result to its implementer.
 */
package IxdaLor;

public interface StringCallback {

    void onResult(String string);
}
