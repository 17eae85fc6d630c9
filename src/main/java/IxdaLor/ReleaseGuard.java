/*
 * Tracks a released flag: release throws IllegalStateException once the flag is set, and the flag
 * changes only through setReleased.
 */
package IxdaLor;

public abstract class ReleaseGuard {

    /**
     * The private constructor lets only nested classes such as ReleaseGuardImpl extend
     * ReleaseGuard.
     */
    private ReleaseGuard() {}

    public abstract void release();

    abstract void setReleased(boolean released);

    public static class ReleaseGuardImpl extends ReleaseGuard {

        private volatile boolean released;

        @Override
        public void release() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }
    }
}
