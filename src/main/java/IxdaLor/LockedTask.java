/*
 * Runnable that calls ServiceHub.runPending on its owner while holding owner.lock, and releases
 * the lock in finally even when runPending throws.
 */
package IxdaLor;

final class LockedTask implements Runnable
{
    private ServiceHub owner;
    
    LockedTask(ServiceHub owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        owner.lock.lock();
        try
        {
            ServiceHub.runPending(owner);
            return;
        }
        finally
        {
            owner.lock.unlock();
        }
    }
}
