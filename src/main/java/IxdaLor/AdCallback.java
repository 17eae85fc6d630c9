/*
 * Marker interface with no methods; VideoAdPresenter stores one at construction.
 */
package IxdaLor;

public interface AdCallback {
}
