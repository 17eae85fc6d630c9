/*
 * Single-method callback carrying one boolean, such as config availability.
 */
package IxdaLor;

public interface StateListener {
   void call(boolean value);
}
