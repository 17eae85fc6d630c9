/*
 * Tracks one service inside a process record: its ServiceInfo, start state and IntentBindings, one
 * per Intent as filterEquals groups them. Clients join through getOrAddConnection and leave
 * through removeCallback, which also prunes bindings left without callbacks. hasConnections and
 * getBoundCallbacks report who is still bound, and the connections list is guarded by its own
 * lock.
 */
package IxdaLor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ServiceRecord extends BaseRecord{

    int startId;
    long restartTime;
    long activeSince;

	final ServiceInfo serviceInfo;		
	final ComponentName componentName;
	final ProviderRecord process;
	final IBinder token;
	final IBinder processBinder;

    final List<IntentBindings> connections=new ArrayList<IntentBindings>();

	ServiceRecord(ServiceInfo service,ProviderRecord process)
	{
		this.activeSince=0L;
		this.serviceInfo=service;
		this.componentName=new ComponentName(service.packageName,service.name);
		this.process=process;
		// The record is its own binder token, which findServiceByBinder compares by identity;
		// process must be non-null because its token is copied.
		this.token=this;
		this.processBinder=process.token;
	}
	

	
	final IntentBindings findConnection(Intent intent)
	{
		IntentBindings result=null;
		
		if(null!=intent)
		{
			synchronized(this.connections)
			{
				Iterator<IntentBindings> it = this.connections.iterator();
				IntentBindings connection;
				while(it.hasNext())
				{
					connection=it.next();
					// filterEquals compares action, data, type, class, package and categories but
					// ignores extras; a null intent always yields null.
					if(null!=connection.intent&&connection.intent.filterEquals(intent))
					{
						result=connection;
						break;
					}
				}	
			}
		}		
		return result;
	}
	
	final IntentBindings getOrAddConnection(Intent intent,ICallback callback)
	{
		synchronized(this.connections)
		{
		IntentBindings result=this.findConnection(intent);	
		
		if(null==result)
		{
			result=new IntentBindings();
			result.intent=intent;
			// A null or dead callback is not added, yet the new binding is still stored, so it can
			// start with no callbacks.
			if(null!=callback&&callback.asBinder().isBinderAlive())
			{
				result.addCallback(callback);
			}
			
			synchronized(this.connections)
			{
				this.connections.add(result);
			}
		}
		else
		{
			if(null!=callback&&callback.asBinder().isBinderAlive())
			{
				result.addCallback(callback);
			}			
		}
		
		return result;	
		}
	}

	/**
	 * Returns the intent of the last binding that held the callback. Every binding left without
	 * callbacks is removed, even one that never had any.
	 */
	final Intent removeCallback(ICallback callback)
	{
		Intent result=null;
		synchronized(this.connections)
		{
			List<IntentBindings> connections= new ArrayList<IntentBindings>();
			Iterator<IntentBindings> it = this.connections.iterator();
		
			IntentBindings connection;
			while(it.hasNext())
			{
				connection=it.next();
				if(connection.hasCallback(callback))
				{
					connection.removeCallback(callback);
					result = connection.intent;
				}
				if(connection.callbacks.size()<=0)
				{
					connections.add(connection);
				}
			}
			
			this.connections.removeAll(connections);	
		}
		
		return result;
	}

		
	final boolean hasConnections()
	{
		boolean result;
		List<ICallback> callbacks = this.getBoundCallbacks();
		if(callbacks.size()>0)
		{
			result=true;
		}
		else
		{
			result=false;
		}		
		return result;		
		
	}


    /**
     * Each binding keeps its own callback list, so a client bound through two intents appears
     * twice.
     */
    final List<ICallback> getBoundCallbacks()
    {
      List<ICallback> callbacks=new ArrayList<ICallback>();
      synchronized(this.connections)
      {
        Iterator<IntentBindings> it= this.connections.iterator();
        IntentBindings connection;
        while(it.hasNext())
        {
          connection = it.next();
          if(connection.callbacks.size()>0)
          {
            callbacks.addAll(connection.callbacks);
          }
        }
      }
      return callbacks;
    }	
	

}
