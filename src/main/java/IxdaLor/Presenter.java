/*
 * Generic marker interface with no methods; VideoAdPresenter implements it with Object.
 */
package IxdaLor;

public interface Presenter<T> {
}
