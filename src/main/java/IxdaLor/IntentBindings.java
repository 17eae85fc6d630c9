/*
 * Holds the client callbacks bound through one Intent, and ties each callback to a death
 * notification on its binder. addCallback links a BinderDeathRecipient and stores it under the
 * callback's binder. removeCallback unlinks that recipient and drops the callback, whether it is
 * called directly or from binderDied when the client's process dies. Callbacks are compared by
 * binder identity, and every change to the list is made under the callbacks lock.
 */
package IxdaLor;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class IntentBindings
{
	Intent intent;
	IBinder binder;
	
	boolean bound;
	boolean rebinding;
	final List<ICallback> callbacks=new ArrayList<ICallback>();
	/**
	 * Keyed by the callback's binder so removeCallback can find the recipient it has to unlink.
	 */
	private final Map<IBinder, BinderDeathRecipient> deathRecipients=new HashMap<IBinder, BinderDeathRecipient>();
	
	IntentBindings()
	{
		this.bound=false;
		this.rebinding=false;
	}	
	
	public final List<ICallback> getCallbacks()
	{
		synchronized(this.callbacks)
		{
			// The copy is taken under the lock, so callers can iterate it without holding the
			// lock.
			return new ArrayList<ICallback>(this.callbacks);
		}
	}


	final boolean hasCallback(ICallback callback)
	{
		boolean result=false;
		synchronized(this.callbacks)
		{
			Iterator<ICallback> it = this.callbacks.iterator();
			ICallback cb;
			while(it.hasNext())
			{
				cb = it.next();
				// A match is decided by identity of asBinder(), so two wrappers around the same
				// binder count as one callback; a null argument never matches.
				if(null!=cb&&null!=callback&&cb.asBinder()==callback.asBinder())
				{
					result=true;
					break;
				}
			}			
		}
		
		return result;
	}
	
	
	final void addCallback(ICallback callback)
	{
		synchronized(this.callbacks)
		{
			// hasCallback takes the same lock again, which Java permits for the thread already
			// holding it.
			if(!this.hasCallback(callback))
			{
				try
				{
					BinderDeathRecipient recipient=new BinderDeathRecipient(this,callback);
					// If linkToDeath throws, the catch below leaves both the map and the list
					// untouched, so the callback is not registered.
					callback.asBinder().linkToDeath(recipient, 0);
					this.deathRecipients.put(callback.asBinder(), recipient);
					this.callbacks.add(callback);
				}
				catch(RemoteException e)
				{
					
				}				
			}
		}
	}
	
	final void removeCallback(ICallback callback)
	{
		synchronized(this.callbacks)
		{
			Iterator<ICallback> it=this.callbacks.iterator();
			ICallback cb;
			while(it.hasNext())
			{
				cb=it.next();
				if(null!=cb&&null!=callback&&cb.asBinder()==callback.asBinder())
				{
					// Every entry with the same binder is removed, not only the first.
					it.remove();
					BinderDeathRecipient recipient=this.deathRecipients.remove(cb.asBinder());
					if(null!=recipient)
					{
						cb.asBinder().unlinkToDeath(recipient, 0);
					}
				}
			}			
		}
	}
    
    // Drops a callback from its bindings once its process dies
    static final class BinderDeathRecipient
    implements IBinder.DeathRecipient
    {
      private final IntentBindings owner;
      private final ICallback callback;
      
      private BinderDeathRecipient(IntentBindings owner, ICallback callback)
      {
        this.owner = owner;
        this.callback = callback;
      }
      
      @Override
      public final void binderDied()
      {
        this.owner.removeCallback(this.callback);
        this.callback.asBinder().unlinkToDeath(this, 0);
      }
    }	
	
}
