/*
 * Assigns mini-program app ids to a pool of worker processes whose names start with the package
 * name plus ":appbrand". collectWeAppProcessInfo finds the activities, services and providers that
 * answer one action and groups them by process name in mWeAppProcess; the public methods first
 * make sure that map is filled. Each process's provider holds the app_id it serves and the
 * last_time it was claimed. Selection reads these values: it prefers a running process that
 * already serves the app or is free, then any declared process, and falls back to the least
 * recently claimed one. Starting a process means starting its service.
 */
package com.dralerio.weapp.engine;

import IxdaLor.Logger;
import IxdaLor.ProcessUtils2;
import IxdaLor.WeAppInfoProvider;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Pair;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 小程序管理类
 *
 */
@Keep
public class WeAppActivityManager {
    private static final String TAG = WeAppActivityManager.class.getSimpleName();
    private static final String WE_APP_ACTION = "com.dralerio.weapp.ACTION_WEAPP";

    /**
     * One pool slot: the activity, service and provider found for the same process name. The
     * service and provider stay null when none matches.
     */
    static class ProcessInfo {
        String processName;
        ServiceInfo serviceInfo;
        ProviderInfo providerInfo;
        ActivityInfo activityInfo;

        private ProcessInfo(){}
    }
    static class Holder {
        private static final WeAppActivityManager instance = new WeAppActivityManager();
    }

    /**
     * Orders map keys with the default locale Collator, so selectFromAllWeAppProcesses walks
     * processes in that order, for example ...:appbrand1 before ...:appbrand2.
     */
    private static Comparator<String> sProcessComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareProcessNames((String) lhs, (String) rhs);
        }
        public int compareProcessNames(String lhs, String rhs) {
            return Collator.getInstance().compare(lhs,rhs);
        }
    };

    /**
     * Keyed by process name; it is filled only by collectWeAppProcessInfo and emptied when
     * collection throws.
     */
    private Map<String, ProcessInfo> mWeAppProcess = new TreeMap<String, ProcessInfo>(sProcessComparator);

    /**
     * Collects up to three times while the map stays empty, then returns whether any process is
     * known, so callers can stop early when the action matches nothing.
     */
    private boolean checkWeAppProcessInfo(Context context){
        if(mWeAppProcess.isEmpty()){
            long t = System.currentTimeMillis();
            for (int i = 0; mWeAppProcess.isEmpty() && i < 3; i++) {
                collectWeAppProcessInfo(context);
            }
            Logger.debug(TAG, "checkWeAppProcessInfo, collect consume time:" + (System.currentTimeMillis() - t));

        }else{
            Logger.debug(TAG, "checkWeAppProcessInfo not empty");
        }
        return !mWeAppProcess.isEmpty();
    }

    /**
     * Returns the first provider whose process name equals name, or null for a null or empty list
     * or no match; findServiceInfo does the same for services.
     */
    private ProviderInfo findProviderInfo(String name, List<ResolveInfo> infos){
        if(infos != null && !infos.isEmpty()){
            for(ResolveInfo info : infos){
                if(TextUtils.equals(name, info.providerInfo.processName)){
                    return info.providerInfo;
                }
            }
        }

        return null;
    }

    private ServiceInfo findServiceInfo(String name, List<ResolveInfo> infos){
        if(infos != null && !infos.isEmpty()){
            for(ResolveInfo info : infos){
                if(TextUtils.equals(name, info.serviceInfo.processName)){
                    return info.serviceInfo;
                }
            }
        }

        return null;
    }

    /**
     * 获取WeAppActivityManager单例
     *
     * @return WeAppActivityManager
     */
    @Keep
    public static WeAppActivityManager get() {
        return Holder.instance;
    }

    /**
     * Returns running pool process names sorted in plain String order. The system process list is
     * used first; if it is unavailable, empty or throws, the output of ps is scanned instead, and
     * every whitespace-separated token that starts with the prefix is kept.
     */
    private List<String> getRunningWeAppProcesses(Context context) {
        List<String> ret = new ArrayList<>();
        // For package com.example this gives com.example:appbrand, so com.example:appbrand3
        // matches.
        String prefix = String.format("%s:appbrand", context.getPackageName());
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = null;
            if (am != null) {
                processes = (List<ActivityManager.RunningAppProcessInfo>) am.getRunningAppProcesses();
            }
            if (processes != null && !processes.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.processName.startsWith(prefix)) {
                        ret.add(info.processName);
                    }
                }

                Collections.sort(ret);
                return ret;
            }
        } catch (Throwable t) {
            Logger.error(TAG, "getRunningWeAppProcesses api exception", t);
        }


        LineNumberReader in = null;
        try {
            Process pProcess = Runtime.getRuntime().exec("ps");

            in = new LineNumberReader(new InputStreamReader(pProcess.getInputStream()));

            String tmpStr = null;
            while ((tmpStr = in.readLine()) != null) {

                if (tmpStr.length() > 0) {
                    if (tmpStr.contains(prefix)) {
                        String[] curStr = tmpStr.split("\\s+");
                        for (String string:curStr){
                            if (string.startsWith(prefix)){
                                ret.add(string);
                            }
                        }
                    }
                }

            }
            // Waits for ps to exit after its output has been fully read, then releases the
            // process.
            pProcess.waitFor();
            pProcess.destroy();
        } catch (Throwable e) {
            Logger.error(TAG, "getRunningAppProcesses ps exception", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }

        Collections.sort(ret);
        return ret;
    }

    /*
     * 若运行中的进程都已被使用过，则重启其中最久未使用的进程
     * */
    private void restartCanReusedProcessIfNeed(Context context,List<String> runningProcess)
    {
        // Does nothing if any running process with a provider has no app_id stored, since a free
        // process exists. Otherwise it picks the process with the smallest positive last_time,
        // kills it by pid and starts its service again; a pid of 0 or less skips both steps.
        try {
            long oldestProcessOpenedTime = System.currentTimeMillis();
            String processToRestart = null;
            for (String processName : runningProcess)
            {
                ProcessInfo process = mWeAppProcess.get(processName);
                if (process != null  && process.providerInfo != null) {
                    Bundle bundle = WeAppInfoProvider.queryInfo(context, process.providerInfo.authority);

                    String appId = null;
                    long lastOpenedTime = 0;
                    if (bundle != null) {
                        appId = bundle.getString("app_id");
                        lastOpenedTime = bundle.getLong("last_time");
                    }
                    /*
                    * 说明该进程并未有被复用过的
                    * */
                    if (TextUtils.isEmpty(appId))
                    {
                        return;
                    }
                    if (lastOpenedTime > 0 && lastOpenedTime < oldestProcessOpenedTime) {
                        oldestProcessOpenedTime = lastOpenedTime;
                        processToRestart = process.processName;
                    }
                }
            }

            if (!TextUtils.isEmpty(processToRestart))
            {
                int pid = ProcessUtils2.getProcessId(context,processToRestart);
                if (pid > 0)//= 0说明没有在运行
                {
                    android.os.Process.killProcess(pid);
                    startProcess(context,processToRestart);
                }
            }
        } catch (Throwable e) {
            WeAppTracker.onExceptionEvent("restartCanReusedProcessIfNeed error");
            Logger.error(TAG, "restartCanReusedProcessIfNeed exception", e);
        }
    }

    /**
     * Walks every declared process in map order and starts the service of any that is not running.
     * The first process whose provider has no app_id, or already has appId, is claimed; the second
     * value is 1 if it was running and 0 if it was just started. Otherwise the least recently
     * claimed process wins, or the first complete one if no positive last_time was seen, and 1 is
     * returned.
     */
    private Pair<String, Integer> selectFromAllWeAppProcesses(Context context, String appId, List<String> runningProcess) {
        try {
            long lifeTime = System.currentTimeMillis();
            long oldestProcessOpenedTime = lifeTime;
            ProcessInfo oldestProcess = null;
            ProcessInfo firstProcess = null;
            Iterator<Map.Entry<String,ProcessInfo>> iterator = mWeAppProcess.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, ProcessInfo> entry = iterator.next();
                String processName = entry.getKey();
                ProcessInfo process = entry.getValue();
                // Entries lacking a provider or activity are skipped entirely: they are neither
                // started nor counted as the first process.
                if (process != null && process.providerInfo != null && process.activityInfo != null) {
                    if (firstProcess == null) {
                        firstProcess = process;
                    }

                    boolean isRunning = runningProcess.contains(processName);
                    if(!isRunning){
                        // Each non-running process visited gets started here, including ones that
                        // are not chosen afterwards.
                        startProcess(context, processName);
                    }

                    Bundle bundle = WeAppInfoProvider.queryInfo(context, process.providerInfo.authority);
                    String currentAppId = null;
                    long lastOpenedTime = 0;
                    if (bundle != null) {
                        currentAppId = bundle.getString("app_id");
                        lastOpenedTime = bundle.getLong("last_time");
                    }

                    if (TextUtils.isEmpty(currentAppId) || TextUtils.equals(currentAppId, appId)) {
                        updateInfoWeAppProcess(context, process, appId);
                        return Pair.create(process.activityInfo.name, isRunning ? 1:0);
                    } else {
                        // Example: two busy processes with last_time 1000 and 2000 leave the one
                        // with 1000 as oldestProcess. A last_time of 0, which is what a missing
                        // bundle or key yields, never qualifies.
                        if (lastOpenedTime > 0 && lastOpenedTime < oldestProcessOpenedTime) {
                            oldestProcessOpenedTime = lastOpenedTime;
                            oldestProcess = process;
                        }
                    }
                }
            }

            if(oldestProcess == null){
                oldestProcess = firstProcess;
            }

            if(oldestProcess != null){
                updateInfoWeAppProcess(context, oldestProcess, appId);
                return Pair.create(oldestProcess.activityInfo.name, 1);
            }

        } catch (Throwable t){
            WeAppTracker.onExceptionEvent("selectFromAllWeAppProcesses error");
            Logger.error(TAG, "selectFromAllWeAppProcesses exception", t);
        }

        return null;
    }

    /**
     * Looks only at running processes, in the sorted order from getRunningWeAppProcesses. A
     * process already serving appId is returned at once; otherwise the first one with no app_id is
     * used. Only when every declared process is running does the least recently claimed busy one
     * become a candidate. Returns null when none qualifies, which sends the caller on to
     * selectFromAllWeAppProcesses.
     */
    private Pair<String, Integer> selectFromRunningWeAppProcesses(Context context, String appId, List<String> runningProcess) {

        try {
            long lifeTime = System.currentTimeMillis();
            long oldestProcessLifeTime = lifeTime;
            ProcessInfo oldestProcess = null;
            ProcessInfo usableProcess = null;
            // Compares counts only. With 5 declared and 5 running processes this is true; with 5
            // declared and 3 running it is false, and busy processes are not taken over here.
            boolean isAllRunning = runningProcess.size() == mWeAppProcess.size();
            for (String processName : runningProcess) {
                ProcessInfo process = mWeAppProcess.get(processName);
                if (process == null || process.providerInfo == null || process.activityInfo == null) {
                    continue;
                }

                Bundle bundle = WeAppInfoProvider.queryInfo(context, process.providerInfo.authority);
                String currentAppId = null;
                long lastOpenedTime = 0;
                if (bundle != null) {
                    currentAppId = bundle.getString("app_id");
                    lastOpenedTime = bundle.getLong("last_time");
                }
                if (TextUtils.isEmpty(currentAppId)) {
                    if (usableProcess == null) {
                        usableProcess = process;
                    }
                } else {
                    if (TextUtils.equals(currentAppId, appId)) {
                        updateInfoWeAppProcess(context, process, appId);
                        return Pair.create(process.activityInfo.name, 1);
                    } else {
                        if (isAllRunning) {
                            if (lastOpenedTime > 0 && lastOpenedTime < oldestProcessLifeTime) {
                                oldestProcessLifeTime = lastOpenedTime;
                                oldestProcess = process;
                            }
                        }
                    }
                }
            }

            if(usableProcess == null){
                usableProcess = oldestProcess;
            }

            if(usableProcess != null){
                updateInfoWeAppProcess(context, usableProcess, appId);
                return Pair.create(usableProcess.activityInfo.name, 1);
            }
        }catch (Throwable t){
            WeAppTracker.onExceptionEvent("selectFromRunningWeAppProcesses error");
            Logger.error(TAG, "selectFromRunningWeAppProcesses exception", t);
        }

        return null;
    }

    /**
     * Records appId and the current time in the process's provider; this last_time is what the
     * selection methods compare to find the least recently claimed process.
     */
    private void updateInfoWeAppProcess(Context context, ProcessInfo info, String appId){
        if (info != null && info.providerInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putString("app_id", appId);
            bundle.putLong("last_time", System.currentTimeMillis());
            WeAppInfoProvider.updateInfo(context, info.providerInfo.authority, bundle);
        }else{
            WeAppTracker.onExceptionEvent("updateInfoWeAppProcess fail");
        }
    }

    /**
     * Queries activities, services and providers for the action within this package and pairs them
     * by process name. Entries are put over existing keys without clearing first, and any throw
     * clears the whole map, leaving checkWeAppProcessInfo to retry.
     */
    public void collectWeAppProcessInfo(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(WE_APP_ACTION);

            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
            List<ResolveInfo> providers = pm.queryIntentContentProviders(intent, 0);

            for (ResolveInfo rInfo : activities) {
                ProcessInfo info = new ProcessInfo();
                info.activityInfo = rInfo.activityInfo;
                info.processName = rInfo.activityInfo.processName;

                info.serviceInfo = findServiceInfo(info.processName, services);
                info.providerInfo = findProviderInfo(info.processName, providers);

                mWeAppProcess.put(info.processName, info);
            }
        }catch (Throwable t){
            mWeAppProcess.clear();
            WeAppTracker.onExceptionEvent("collectWeAppProcessInfo error");
            Logger.error(TAG,"collectWeAppProcessInfo exception, " + t.getMessage());
        }
    }

    /**
     * 选择某个activity处理app_id
     *
     * @return activity 类名及启动标记，无可用进程时为 null
     */
    @Keep
    public Pair<String, Integer> selectActivityForAppId(Context context, String appId) {
        // Returns null without touching any process when no pool process is declared.
        if(!checkWeAppProcessInfo(context)){
            return null;
        }

        long t = System.currentTimeMillis();
        try {
            // Running processes are tried first, so a free or matching live process is reused
            // before any new one is started.
            List<String> runningProcess = getRunningWeAppProcesses(context);
            Pair<String, Integer> result = null;
            result = selectFromRunningWeAppProcesses(context, appId, runningProcess);
            if(result != null){
                Logger.debug(TAG, "reuse running weapp process:" + result.first);
                return result;
            }

            return selectFromAllWeAppProcesses(context, appId, runningProcess);
        } finally {
            Logger.debug(TAG, "select activityInfo consume time:" + (System.currentTimeMillis() - t));
        }
    }

    /**
     * Starts the pool process numbered after current, wrapping back to 1 after 5, and stops when 5
     * are already running. Example: current ...:appbrand3 gives ...:appbrand4, while ...:appbrand5
     * resets to 0 and gives ...:appbrand1; a null or foreign current also gives ...:appbrand1. If
     * the target is already running, the method recurses with that name as current.
     */
    public void startNextProcess(Context context, String current) {
        try {
            List<String> runningProcess = getRunningWeAppProcesses(context);
            Logger.debugFormatted(TAG, "startNextProcess current[%s], running num[%s]", current, runningProcess.size());
            if (runningProcess.size() == 5) {
                return;
            }

            int n = 0;
            String prefix = String.format("%s:appbrand", context.getPackageName());
            if (!TextUtils.isEmpty(current) && current.startsWith(prefix)) {
                String sub = current.substring(prefix.length());
                // A suffix that is not a number throws here; the catch below reports it and
                // nothing is started.
                n = Integer.parseInt(sub.toString());
            }
            if (n >= 5) {
                n = 0;
            }
            n = n + 1;

            String next = prefix + n;
            if (!runningProcess.contains(next)) {
                Logger.debugFormatted(TAG, "startNextProcess [%s]", next);
                startProcess(context,next);
            } else {
                Logger.debugFormatted(TAG, "process[%s] is running, start next", next);
                startNextProcess(context, next);
            }
        } catch (Throwable t) {
            WeAppTracker.onExceptionEvent("start next process service error");
            Logger.error(TAG, "start next process service exception", t);
        }
    }

    /**
     * Starts the service found for processName, which brings that process up; unknown names, or
     * names without a service, are ignored.
     */
    public void startProcess(Context context,String processName){
        if(!checkWeAppProcessInfo(context)){
            return;
        }

        try {
            ProcessInfo info = mWeAppProcess.get(processName);
            if(info != null && info.serviceInfo != null){
                ComponentName componentName = new ComponentName(context, info.serviceInfo.name);
                Intent intent =new Intent();
                intent.setComponent(componentName);
                context.startService(intent);
            }
        } catch (Throwable t) {
            WeAppTracker.onExceptionEvent("start process service error");
            Logger.error(TAG, "start process service exception", t);
        }
    }


    /**
     * Writes appId for the process this code runs in. If the current process name is unknown or
     * not in the pool, only an exception event is sent.
     */
    public void updateInfoForCurrentProcess(Context context, String appId){
        if(!checkWeAppProcessInfo(context)){
            return;
        }

        String current = ProcessUtils2.getCurrentProcessName(context);
        if(!TextUtils.isEmpty(current) && mWeAppProcess.get(current) != null){
            updateInfoWeAppProcess(context, mWeAppProcess.get(current), appId);
        }else{
            WeAppTracker.onExceptionEvent("updateInfoForCurrentProcess fail");
        }
    }
}
