/*
 * Declares a begin and end pair plus a readiness check for implementers.
 */
package IxdaLor;

public interface Lifecycle {

    public void begin();

    public void end();

    public boolean isReady();


}
