/*
 * Single-method callback taking one int, so it can be a lambda.
 */
package IxdaLor;

public interface ValueChangeListener {
    void onValueChanged(int value);
}
