/*
 * Builds a PluginManagerImpl when the provider is created, registers it under this app's package
 * name and a fixed service name, then starts its initialization thread.
 */
package com.dralerio.droidplugin;

import IxdaLor.BinderProvider;
import IxdaLor.PluginManagerImpl;
import IxdaLor.PluginManagerInitThread;

/**
 * 插件管理的Provider，负责注册插件管理服务
 *
 */
public class DroidPluginContentProvider extends BinderProvider {

    private PluginManagerImpl pluginManager;

    @Override
    public boolean onCreate() {
        boolean b = super.onCreate();
        try {
            pluginManager = new PluginManagerImpl(getContext().getApplicationContext());
            serviceRegistry.addService(getContext().getPackageName(), "com.dralerio.droidservice.droidplugin", pluginManager);
            new PluginManagerInitThread(pluginManager, "IPluginManagerImplInitThread").start();
            return b;
        } catch (Exception e) {
            // A failure while building or registering the manager is rethrown unchecked, so
            // provider creation fails instead of going on with no manager registered.
            throw new RuntimeException(e);
        }
    }
}
