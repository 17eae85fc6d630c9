package com.dralerio.weapp.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import IxdaLor.WeAppInfoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The mini-app process slots come from the manifest: each MinApp activity with its service and
 * info provider; a slot is claimed for an app id through its provider.
 */
@RunWith(RobolectricTestRunner.class)
public class WeAppActivityManagerTest {

    @Test
    public void freeSlotIsClaimedForAnAppAndKeptForIt() {
        Context context = RuntimeEnvironment.getApplication();
        Pair<String, Integer> first = WeAppActivityManager.get().selectActivityForAppId(context, "wxdemo");
        assertNotNull(first);
        assertEquals("c.l.a.minapp.MinAppActivityStub$MinAppActivity1", first.first);
        // The slot's provider now names the app, and its service was started for it.
        Bundle info = WeAppInfoProvider.queryInfo(context, "c.l.a.weapp.provider1");
        assertEquals("wxdemo", info.getString("app_id"));
        assertEquals(WeAppComponent.WeAppService.WeAppService1.class.getName(),
                Shadows.shadowOf((android.app.Application) context).getNextStartedService().getComponent().getClassName());

        Pair<String, Integer> again = WeAppActivityManager.get().selectActivityForAppId(context, "wxdemo");
        assertEquals(first.first, again.first);
    }
}
