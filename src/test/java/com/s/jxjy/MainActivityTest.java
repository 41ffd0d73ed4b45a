package com.s.jxjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.galtavex.sdk.SdkTestSupport;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.standin.GameServerStandIn;
import com.s.core.common.SCore;
import com.s.core.config.SdkManager;
import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;
import com.s.core.stats.StatsAgent;
import com.s.plugin.platform.SPlatformWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: the game's launcher in Robolectric with the SDK backend and game server stand-ins.
 * The game's callbacks are seen through the launcher's "callback N data" log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SdkTestSupport {

    @Test
    public void startLoadsThePlatformPluginInitsTheSdkAndCallsTheGame() throws Exception {
        GameServerStandIn game = new GameServerStandIn(server);
        launch();
        assertTrue(PluginManager.getInstance().findByType(PlatformPlugin.class) instanceof SPlatformWrapper);
        // Waits for both the stored start config and the plugin's "start" event on the game
        // server.
        await(() -> DataStore.startConfig != null && game.eventNames().contains("start"));
        // Exactly one callback so far: action 1 with null data.
        assertEquals("[1 null]", callbacks().toString());
        assertNotNull(DataStore.getStartConfig().getFunctionSwitch());
        // the plugin reports its start to the game server, whose paths carry sdkParams.json's gameId (assets)
        assertEquals("1001", game.events.get(0).get("gameId"));
        assertTrue(game.eventNames().contains("init"));
    }

    /** Starts the launcher as a fresh game process does (Robolectric keeps the com.s singletons between tests). */
    public static MainActivity launch() throws Exception {
        // Each class must keep a static field named instance, or this fails with
        // NoSuchFieldException. Setting it to null drops the instance kept from an earlier test.
        for (Class<?> c : new Class<?>[]{SCore.class, SdkManager.class, PluginManager.class, StatsAgent.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Granted before setup so the launcher already finds the permission when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The callbacks the game received so far, each "action data". */
    public static List<String> callbacks() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SCore")) {
            // Keeps the text after the prefix: "callback 3 {…}" gives "3 {…}".
            if (item.msg.startsWith("callback ")) out.add(item.msg.substring("callback ".length()));
        }
        return out;
    }
}
