/*
 * Keeps the table of processes keyed by pid, one ProviderRecord each, and answers lookups about
 * them: which process should host a component, which records hold a package, and which services,
 * bindings or callbacks live where. Within this class, every access to both maps is made under the
 * lock on processes, including pendingProcesses. findProcessFor is the main placement path: it
 * sorts a snapshot of the records and tries four passes in turn, from a named process already
 * matching the package down to an empty unnamed one. Service queries walk each record's services
 * and then their IntentBindings.
 */
package IxdaLor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProcessRegistry{

	private static final String logTag = ProcessRegistry.class.getSimpleName();

    private final Context context;

    // 活动着的进程数据列表
    public final Map<Integer,ProviderRecord> processes = new ArrayMap<Integer,ProviderRecord>(5);
    /**
     * Guarded in this class by the lock on processes, not by its own.
     */
    final Map<Integer,ProviderRecord> pendingProcesses = new ArrayMap<Integer,ProviderRecord>(3);

    // Named processes first, then by ascending id
    private Comparator processOrder=new Comparator(){
		@Override
		public int compare(Object first, Object second) {
			int result;
			ProviderRecord p0 = (ProviderRecord)first;
			ProviderRecord p1 = (ProviderRecord)second;
			// Null entries compare equal and authority strings are never compared. Example:
			// records (uid 2, authority "b"), (uid 5, "a"), (uid 3, null) sort as uid 2, uid 5,
			// uid 3, because any record with an authority precedes those without one and ties fall
			// back to uid.
			if(null==p0||null==p1)
			{
				result=0;
			}	
			else if(p0.authority!=null&&p1.authority==null)
			{
				result=-1;
			}
			else if(p0.authority==null&&p1.authority!=null)
			{
				result=1;
			}
			else if(p0.uid>p1.uid)
			{
				result=1;
			}	
			else
			{
				result=(p0.uid<p1.uid)?-1:0;
			}	
			return result;
		}    	
    };

    ProcessRegistry(Context context)
    {
    	this.context=context;
    }
    
	/**
	 * Returns null both when the package info is missing and when the lookup throws, so callers
	 * treat an unknown package like one without a shared user id.
	 */
	private static String getSharedUserId(PluginManager2 packageHelper, String packageName) {
		String resultUID = null;
		try {
			PackageInfo pi = packageHelper.getPackageInfo(packageName, 0);
			if (pi != null) {
				resultUID = pi.sharedUserId;
			}
		} catch (Exception e) {
			// the package may not be available; no shared user id then
		}
		return resultUID;
	}	
	
	/**
	 * Removes and returns the ConnectionHolder stored under the binder for that pid; null if the
	 * pid is unknown or nothing was stored.
	 */
	final ConnectionHolder removeConnection(int pid,IBinder binder)
	{
		ConnectionHolder result=null;
		synchronized(this.processes)
		{
			ProviderRecord record = this.processes.get(pid);
			if(null!=record)
			{
				result = record.serviceConnections.remove(binder);
			}
		}		
		return result;
	}
	
	final ProviderRecord getProcess(int pid)
	{
		synchronized(this.processes)
		{
			return this.processes.get(pid);
		}
	}

	/**
	 * The pid must not be registered yet; otherwise a RuntimeException is thrown and the table is
	 * left unchanged.
	 */
	public final ProviderRecord addProcess(int pid,int uid,String processName,String pkgName,String permission
			,IBinder token,PluginAppThread thread,ProviderInfo provider)
	{
		ProviderRecord record=null;
		synchronized(this.processes){
			record=this.processes.get(pid);
			if(record!=null){
				throw new RuntimeException(String.format("The process(pid:%s) has running",pid));
			}
			record=new ProviderRecord(pid,uid,processName,token,thread,provider);
			record.lastSeen=System.currentTimeMillis();
			// A package is recorded only when it is non-empty and differs from this app's own
			// package; an empty permission is passed on as null.
			if(!TextUtils.isEmpty(pkgName)&&!TextUtils.equals(pkgName, this.context.getPackageName()))
			{
				if(!TextUtils.isEmpty(permission))
				{
					record.addPermission(permission, pkgName);
				}
				else
				{
					record.addPermission(null, pkgName);
				}
				
			}
			
			this.processes.put(pid, record);	
		}
		
		return record;
	}
	
	/**
	 * Returns the live record that should host the component, or null. Everything runs under the
	 * table lock, including the package helper calls in pass three.
	 */
	final ProviderRecord findProcessFor(ComponentInfo ci, ProcessFilter pf,PluginManager2 packageHelper) 
		throws RemoteException
	{
		ProviderRecord result=null;
		synchronized(this.processes)
		{
			
			// A sorted copy, so every pass prefers records with an authority, then lower uid.
			List<ProviderRecord> pis = new ArrayList<ProviderRecord>(this.processes.values());
			Collections.sort(pis, this.processOrder);	

			// Writes back into the caller's ComponentInfo: an empty process name becomes the
			// package name, and the passes below compare against that value.
			if(TextUtils.isEmpty(ci.processName))
			{
				ci.processName=ci.packageName;
			}
			
			// a live process with the same name that matches the package
			for(ProviderRecord item : pis)
			{
				if(item.isAlive(this.context)&&!TextUtils.isEmpty(item.authority)&& 
				    TextUtils.equals(ci.processName, item.authority)&& 
					item.matchesPackage(ci.packageName))
				{
					result=item;
					break;
				}
			}
			
			// a live process with the same name that already contains the package
			if(null==result)
			{
				for(ProviderRecord item : pis)
				{
					if(item.isAlive(this.context)&&!TextUtils.isEmpty(item.authority)&&
					   TextUtils.equals(ci.processName, item.authority)&&
					   item.containsPermission(ci.packageName))
					{
						result=item;
						break;
					}
				}
			}
			
			// a live process with the same name whose package has the same sharedUserId
			if(null==result)
			{
				// Pass three runs only when the component's package declares a shared user id.
				String specUID = this.getSharedUserId(packageHelper, ci.packageName);
				
				if(!TextUtils.isEmpty(specUID))
				{
					for(ProviderRecord item : pis)
					{
						if(item.isAlive(this.context)&&!TextUtils.isEmpty(item.authority)&&
						   TextUtils.equals(ci.processName,item.authority))
						{
							// Candidate packages are the record's permissions plus the provider's
							// process name, minus this app's package and any empty entries; only
							// the first remaining one is checked.
							StringList providerPkgNames = new StringList();
							providerPkgNames.addAll(item.getPermissions());
							providerPkgNames.add(item.provider.getProcessName());
							providerPkgNames.remove(this.context.getPackageName());
							
							for( Iterator it = providerPkgNames.iterator(); it.hasNext();)
							{
								String providerPkgName = (String)it.next();
								if(TextUtils.isEmpty(providerPkgName))
								{
									it.remove();;
								}
							}
							
							String providePkgName=null;
							if(providerPkgNames.size()>0)
							{
								providePkgName = (String)providerPkgNames.elements[0];
							}
							
							if(!TextUtils.isEmpty(providePkgName))
							{
								String providerPkgUID = this.getSharedUserId(packageHelper, providePkgName);
								// Both tests must hold: the shared user ids are equal and
								// comparePackage returns 0.
								if(TextUtils.equals(providerPkgUID, specUID)&&
							       packageHelper.comparePackage(providePkgName, ci.packageName)==0 )
								{
									result=item;
									break;
								}
							}
						}							
					}
				}

			}
			
			// otherwise a live, unnamed and unfiltered process that holds no package yet
			if(null==result)
			{
        	
				// The last pass takes the first live record without an authority that the filter
				// does not exclude and whose candidate list ends up empty, for example one whose
				// only entry was this app's package.
				for(ProviderRecord item : pis)
				{
					if(item.isAlive(this.context)&&
					   TextUtils.isEmpty(item.authority)&&
		               !pf.isFiltered(item.processName)&&
		               TextUtils.isEmpty(item.authority))
					{
						StringList providerPkgNames = new StringList();
						providerPkgNames.addAll(item.getPermissions());
						providerPkgNames.add(item.provider.getProcessName());
						providerPkgNames.remove(this.context.getPackageName());
						
						for( Iterator it = providerPkgNames.iterator(); it.hasNext();)
						{
							String providerPkgName = (String)it.next();
							if(TextUtils.isEmpty(providerPkgName))
							{
								it.remove();;
							}
						}						
						
						if(providerPkgNames.size()<=0)
						{
							result=item;
							break;
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Requires a non-empty process name equal to the record's authority, plus hasPermission for
	 * the package; the first match in map order wins.
	 */
	final ProviderRecord findProcessByName(String pkgName, String processName)
	{
		ProviderRecord result=null;
		synchronized(this.processes)
		{
			Iterator<ProviderRecord> it=this.processes.values().iterator();
			ProviderRecord pi;
			while(it.hasNext())
			{
				pi=it.next();
				if(!TextUtils.isEmpty(processName)&&!TextUtils.isEmpty(pi.authority)&&
				   TextUtils.equals(processName, pi.authority)&&
				   pi.hasPermission(pkgName) )
				{
					result=pi;
					break;
				}	
			}
		}
		
		return result;
	}	
	
	/**
	 * Scans every binding of every service. The break only leaves the bindings loop, so the outer
	 * loops stop through their null==result checks.
	 */
	final ServiceRecord findServiceByCallback(ICallback callback)
	{
		ServiceRecord result=null;
		synchronized(this.processes)
		{
			Iterator<ProviderRecord> pit=this.processes.values().iterator();
			ProviderRecord p;
			Iterator<ServiceRecord> sit;
			ServiceRecord service;
			while(pit.hasNext()&&null==result)
			{
				p=pit.next();
				if(null!=p.services)
				{
					sit=p.services.values().iterator();
					while(sit.hasNext()&&null==result)
					{
						service=sit.next();
						if(null!=service)
						{
							Iterator<IntentBindings> bit = service.connections.iterator();
							while(bit.hasNext())
							{
								if(bit.next().hasCallback(callback))
								{
									result=service;
									break;
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Delegates to each record's getServiceConnection and returns the first non-null answer.
	 */
	final ServiceRecord findServiceRecord(ServiceInfo si)
	{
		ServiceRecord result=null;
		
		synchronized(this.processes)
		{
			Iterator<ProviderRecord> it = this.processes.values().iterator();
			ProviderRecord pi;
			while(it.hasNext())
			{
				pi=it.next();
				result = pi.getServiceConnection(si);
				if(null!=result)
				{
					break;
				}
			}
		}
		
		return result;
	}
	
	final ServiceRecord findServiceByBinder(IBinder binder)
	{
		ServiceRecord result=null;
		synchronized(this.processes)
		{
			Iterator<ProviderRecord> pit = this.processes.values().iterator();
			ProviderRecord p;
			Iterator<ServiceRecord> sit;
			ServiceRecord service;
			while(pit.hasNext()&&null==result)
			{
				p = pit.next();
				sit=p.services.values().iterator();
				while(sit.hasNext()&&null==result)
				{
					service = sit.next();
					// Binder identity comparison; a ServiceRecord uses itself as its token.
					if(null!=service&&service.token==binder)
					{
						result=service;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Builds one RunningServiceInfo for each non-null service across all records; uid is always
	 * this process's uid.
	 */
	final List<ActivityManager.RunningServiceInfo> getRunningServices()
	{
		List<ActivityManager.RunningServiceInfo> result = new ArrayList<ActivityManager.RunningServiceInfo>();
		
		synchronized(this.processes)
		{
			Iterator<ProviderRecord> pit= this.processes.values().iterator();
			ProviderRecord p;
			ServiceRecord service;
			Iterator<ServiceRecord> sit;
			ActivityManager.RunningServiceInfo rsi;
			ComponentName cn;
			while(pit.hasNext())
			{
				p=pit.next();
				if(null!=p.services&&p.services.size()>0)
				{
					sit=p.services.values().iterator();
					while(sit.hasNext())
					{
						service=sit.next();
						if(null!=service)
						{
							rsi = new ActivityManager.RunningServiceInfo();
							rsi.uid=android.os.Process.myUid();
							rsi.pid=p.uid;
							rsi.crashCount=0;
							rsi.process=p.authority;
							rsi.foreground=false;
							// clientCount counts IntentBindings entries, one per distinct Intent,
							// not individual callbacks.
							rsi.clientCount=(service.connections!=null)?service.connections.size():0;
							cn = new ComponentName(service.serviceInfo.packageName,service.serviceInfo.name);
							rsi.service=cn;
							rsi.activeSince=service.activeSince;
							rsi.clientPackage=service.serviceInfo.packageName;
							// A startId of 0 or more marks the service as started.
							rsi.started=(service.startId>=0);
							result.add(rsi);
						}
					}
				}
			}
		}
		
		return result;
	}

	final List<ProviderRecord> getProcessesForPackage(String pkgName)
	{
		
		List<ProviderRecord> result = new ArrayList<ProviderRecord>();
		
		synchronized(this.processes)
		{
			Iterator<ProviderRecord> pit = this.processes.values().iterator();
			ProviderRecord p;
			while(pit.hasNext())
			{
				p=pit.next();
				if(p.hasPermission(pkgName))
				{
					result.add(p);
				}
				else if(p.getProviderNames().contains(pkgName))
				{
					result.add(p);
				}

			}
		}		
		return result;
	}
	
	/**
	 * Defaults the service's process name to its package name, then asks every record to drop its
	 * connections for this service.
	 */
	final void attachService(ServiceRecord service)
	{
		synchronized(this.processes)
		{
			Iterator<ProviderRecord> it = this.processes.values().iterator();
			ProviderRecord p;
			while(it.hasNext())
			{
				p=it.next();
				if(null!=p)
				{
					if(TextUtils.isEmpty(service.serviceInfo.processName))
					{
						service.serviceInfo.processName=service.serviceInfo.packageName;
					}
					p.removeConnections(service);
				}
			}
		}		
	}



    /**
     * Removes the pid from both maps but returns only the pending entry, so the result can be null
     * even when a running record was removed.
     */
    public final ProviderRecord removeProcess(int pid)
    {
    	ProviderRecord result=null;
    	synchronized(this.processes)
    	{
    		this.processes.remove(pid);
    		result=this.pendingProcesses.remove(pid);
    	}
    	
    	return result;
    }
   

    /**
     * The set merges names shared by several records; the order of the returned list is
     * unspecified.
     */
    public final List<String> getPackageNames()
    {
    	List<String> result=null;
    	synchronized(this.processes)
    	{
    		Set<String> pkgs = new HashSet<String>();
    		for(ProviderRecord item : this.processes.values())
    		{
    			if(null!=item)
    			{
    				pkgs.addAll(item.getProviderNames());
    			}
    		}
    		
    		result=new ArrayList<String>(pkgs);
    	}
    	return result;
    }
    

    /**
     * Looks only at pendingProcesses and compares each entry's processName.
     */
    public final boolean hasProcessNamed(String processName)
    {
    	boolean result=false;
    	synchronized(this.processes)
    	{
    		Iterator<ProviderRecord> it = this.pendingProcesses.values().iterator();
    		ProviderRecord pi;
    		while(it.hasNext())
    		{
    			pi=it.next();
    			if(null!=pi&&TextUtils.equals(pi.processName, processName))
    			{
    				result=true;
    				break;
    			}
    		}	
    	}
    	
    	return result;
    }

    /**
     * Never returns null: an unknown pid yields a new empty list.
     */
    final List<String> getPackagesForPid(int pid)
    {
    	List<String> result=null;
    	synchronized(this.processes)
    	{
    		ProviderRecord record = this.processes.get(pid);
    		if(null!=record)
    		{
    			result = record.getPermissions();
    		}
    		else
    		{
    			result=new ArrayList<String>();    			
    		}    		
    	}
    	return result;
    }

    
    /**
     * Compares the given name with each record's processName field, not with its package lists.
     */
    final boolean hasPackage(String packageName)
    {
    	boolean result=false;
    	synchronized(this.processes)
    	{
    		Iterator<ProviderRecord> it = this.processes.values().iterator();	
    		ProviderRecord pi;
    		while(it.hasNext())
    		{
    			pi=it.next();
    			if(TextUtils.equals(packageName, pi.processName))
    			{
    				result=true;
    				break;
    			}
    		}
    	}
    	
    	return result;
    }

    final String getProcessName(int pid)
    {
    	String result=null;
    	synchronized(this.processes)
    	{
    		ProviderRecord record = this.processes.get(pid);
    		if(null!=record)
    		{
    			result = record.authority;
    		}
    	}
    	return result;
    }
    
    /**
     * Records with an empty processName are ignored even when they hold the package.
     */
    public final boolean hasPackageProcess(String packageName)
    {
    	boolean result=false;
        synchronized(this.processes)
        {       
        	ProviderRecord record;
        	Iterator<ProviderRecord> it = this.processes.values().iterator();
        	while(it.hasNext())
        	{
        		record = it.next();
        		if(null!=record&&!TextUtils.isEmpty(record.processName)&& 
        		   record.hasPermission(packageName))
        		{
        			result=true;
        			break;
        		}        		
        	}
        }
        return result;
    }

    /**
     * Matches by containsPermission and leaves process id and plugin version at -1; a record whose
     * ProcessInfo cannot be built is skipped instead of failing the call.
     */
    public final List<ProcessInfo> getProcessInfos(String packageName)
    {
    	List<ProcessInfo> result=null;
    	synchronized(this.processes)
    	{
    		result = new ArrayList<ProcessInfo>();
    		Iterator<ProviderRecord> it = this.processes.values().iterator();
    		ProviderRecord pi;
    		while(it.hasNext())
    		{
    			pi=it.next();
    			if(null!=pi&&pi.containsPermission(packageName))
    			{
    				try
    				{
    					result.add(new ProcessInfo(pi.uid,pi.processName,pi.authority
        					       ,pi.getPermissions(),-1,-1));
    				}
    				catch(Exception e)
    				{
    					// skip a process whose details cannot be read
    				}
    			}    			
    		}
    	}
    	return result;
    }

    public final boolean hasProcess(int pid)
    {
    	synchronized(this.processes)
    	{
    		return this.processes.containsKey(pid);
    	}
    }

    /**
     * Unlike getProcessInfos, this matches by hasPermission and asks the provider for process id
     * and plugin version; any exception from those calls skips that record.
     */
    public final List<ProcessInfo> getProcessInfoList(String packageName)
    {
    	List<ProcessInfo> result=null;
    	synchronized(this.processes)
    	{
    		result = new ArrayList<ProcessInfo>();
    		Iterator<ProviderRecord> it = this.processes.values().iterator();
    		ProviderRecord pi;
    		while(it.hasNext())
    		{
    			pi=it.next();
    			if(null!=pi&&pi.hasPermission(packageName))
    			{
    				try
    				{
    					int processId = pi.provider.getProcessId();
    					int pluginVersion = pi.provider.getPluginVersion();
    					
    					result.add(new ProcessInfo(pi.uid,pi.processName,pi.authority
        					       ,pi.getPermissions(),processId,pluginVersion));
    				}
    				catch(Exception e)
    				{
    					// skip a process whose details cannot be read
    				}
    			}    			
    		}
    	}
    	return result;
    }

    /**
     * True when some qualifying record holds no provider names and, if an authority is given, its
     * processName differs from it. Example: with authority "x", a record named "x" is skipped even
     * when empty, while a record named "y" with no names makes the result true.
     */
    final boolean isProcessIdle(String authority)
    {
    	boolean result=false;
    	synchronized(this.processes)
    	{
    		Iterator<ProviderRecord> it=this.processes.values().iterator();
    		ProviderRecord record;
    		while(it.hasNext())
    		{
        		record=it.next();
        		// A record qualifies only with a live provider binder, a uid field other than
        		// Process.myPid(), and a process name that ApplicationBootstrap.isSubProcessName
        		// accepts.
        		if(record!=null&&null!=record.provider&&record.provider.asBinder().isBinderAlive()&& 
        		   record.uid!=android.os.Process.myPid()&&ApplicationBootstrap.isSubProcessName(this.context, record.processName))
        		{
        			if(!TextUtils.isEmpty(authority))
        			{
        				if(TextUtils.equals(authority, record.processName))
        				{
        					continue;
        				}
        				else
        				{
        					if(record.getProviderNames().size()>0)
        					{
        						continue;
        					}
        					else
        					{
        						result=true;
        						break;
        					}
        				}
        			}
        			else
        			{
        				if(record.getProviderNames().size()>0)
        				{
        					continue;
        				}
        				else
        				{
        					result=true;
        					break;
        				}
        			}        			
        		}  
    		}    		
    	}
    	return result;
    }	
	
}
