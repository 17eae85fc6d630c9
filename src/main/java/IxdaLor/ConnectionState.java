/*
 * Tracks one service binding shared by several ServiceConnection listeners and passes the
 * platform's connect and disconnect callbacks on to all of them. bindService binds through
 * manager.tracker and posts a timeout message (what 1, object client), which either callback
 * cancels under manager.lock. state is 2 when unbound, 3 while binding and 1 once connected.
 */
package IxdaLor;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import com.google.android.gms.common.internal.zzag;
import com.google.android.gms.common.stats.zza;

import java.util.HashSet;
import java.util.Set;

final class ConnectionState
    implements ServiceConnection
{
	final zzag client;
    /**
     * A HashSet keeps a listener only once, by equals.
     */
    final Set<ServiceConnection> connections;
    int state;
    boolean bound;
    IBinder binder;
    ComponentName componentName;
    
    ConnectionManager manager;
	
    public ConnectionState(ConnectionManager connectionmanager, zzag config)
    {
        manager = connectionmanager;
        client = config;
        connections = new HashSet<>();
        state = 2;
    }

    /**
     * Only records the listener; it neither binds nor hands an existing binder to it.
     */
    public final void addConnection(ServiceConnection serviceconnection, String s)
    {
        zza tracker = manager.tracker;
        Context context = manager.context;
        client.ʻ();
        connections.add(serviceconnection);
    }

    public final void bindService(String s)
    {
        state = 3;
        // The tracker's boolean picks the path: true arms the timeout, and false puts state back
        // to 2.
        bound = manager.tracker.ʻ(manager.context, s, client.ʻ(), this, client.ʽ);
        if(bound)
        {
            // Schedule the bind timeout message
            Message message = manager.handler.obtainMessage(1, client);
            manager.handler.sendMessageDelayed(message, manager.timeout);
        } else
        {
            state = 2;
            try
            {
                zza tracker = manager.tracker;
                // The IllegalArgumentException that unbindService throws for an unregistered
                // connection is swallowed.
                manager.context.unbindService(this);
            }
            catch(IllegalArgumentException e)
            {
            }
        }
    }

    public final boolean hasConnection(ServiceConnection serviceconnection)
    {
        return connections.contains(serviceconnection);
    }

    public final boolean hasNoConnections()
    {
        return connections.isEmpty();
    }

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
	    synchronized(manager.lock)
	    {
	    	// Removing the timeout first stops the pending message from firing after the service
	    	// has answered.
	    	manager.handler.removeMessages(1, client);
	        binder = ibinder;
	        componentName = componentname;
	        for(ServiceConnection serviceconnection : connections)
	        {
	            serviceconnection.onServiceConnected(componentname, ibinder);
	        }
	        state = 1;
	        return;
	    }
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
	    synchronized(manager.lock)
	    {
	    	manager.handler.removeMessages(1, client);
	        binder = null;
	        componentName = componentname;
	        for(ServiceConnection serviceconnection : connections)
	        {
	            serviceconnection.onServiceDisconnected(componentname);
	        }
	        state = 2;
	        return;
	    }
	}

}
