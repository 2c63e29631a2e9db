/*
 * Robolectric tests of the manager's startup, persistence and migration. start builds AppActivity
 * and returns the manager that the SDK then holds. restart builds a second manager on the same
 * Application and repeats the load, initialize and startTracking steps of init, so it sees only
 * what saveStorages wrote.
 */
package com.eltenix.core.logic.session;

import static org.cocos2dx.javascript.UtilsHelperTest.active;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.eltenix.core.logic.LegacyUserData;
import com.eltenix.core.logic.MetricsStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.IOUtils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.UtilsHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStorageManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static UserStorageManager start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        return SDKClient.getInstance().getManager();
    }

    private UserStorageManager restart() {
        UserStorageManager manager = new UserStorageManager.Builder(app).build();
        manager.loadStorages();
        manager.initialize();
        manager.startTracking();
        return manager;
    }

    @Test
    public void debuggableAppSetsTheFlag() {
        // The debuggable bit is set before start so that it is in place when the SDK initialises.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(start().getUsersStorage().getFlag());
    }

    @Test
    public void firstRunAddsTheAnonymousUserAndARestartRestoresTheStoragesWithTrackingOff() {
        UserStorageManager manager = start();
        // A first run expects the anonymous user "" and the default batch size of 10.
        assertEquals("", manager.getUserId());
        assertEquals(10, manager.getBatchSize());
        UtilsHelper.dvdSetUserId("u1");
        UtilsHelper.dvdTutorialCompleted(1);
        // With tracking off, the second tutorial adds nothing and levelUp sets level 4 without an
        // event, leaving one queued event for u1.
        manager.setTrackingEnabled(false);
        UtilsHelper.dvdTutorialCompleted(2);
        UtilsHelper.dvdLevelUp(4, 0);
        manager.saveStorages();

        // The restarted manager must read back the active user, the level, the queue and the
        // switch, which stays off.
        UserStorageManager restarted = restart();
        MetricsStorage metrics = restarted.getUsersStorage().getActiveMetrics();
        assertEquals("u1", restarted.getUserId());
        assertEquals(4, metrics.getLevel());
        assertEquals(1, metrics.getEvents().size());
        assertFalse(restarted.isTrackingEnabled());
    }

    @Test
    public void legacyStoragesMigrateOnce() throws Exception {
        MetricsStorage legacy = new MetricsStorage();
        legacy.addEvent("old");
        // Both legacy files are written gzipped before the SDK starts, with an "old" event queued
        // in the metrics.
        IOUtils.saveStorage(app, legacy, "MetricsStorage", true);
        IOUtils.saveStorage(app, new LegacyUserData("legacy", 4, "one", "two"),
                LegacyUserData.STORAGE_NAME, true);
        UserStorageManager manager = start();
        // Migration makes "legacy" active with level 4 and the old event first, and it deletes the
        // DataStorage file.
        assertEquals("legacy", manager.getUserId());
        assertEquals(4, active().getLevel());
        assertTrue(active().getEvents().get(0).contains("old"));
        assertFalse(IOUtils.isStorageExist(app, LegacyUserData.STORAGE_NAME));

        UtilsHelper.dvdSetUserId("other");
        manager.saveStorages();
        // After the switch and a save, a restart keeps "other" active, so migration doesn't run
        // again and bring the legacy user back.
        assertEquals("other", restart().getUserId());
    }
}
