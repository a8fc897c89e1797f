/*
 * Checks crash reporting end to end. Starting AppActivity registers the handler, and InitSdk posts
 * code 0. Idling the main looper runs that code, so Bugly is started before the user id and the
 * two exceptions are sent, one with an extra map and one without. The test then waits for both
 * reports to appear in Bugly's database.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/**
 * Bugly keeps its database where it was first started, so this runs in a JVM of its own (surefire
 * does not reuse forks).
 */
@RunWith(RobolectricTestRunner.class)
public class BuglyAgentTest {
    @Test
    public void crashReportsReachBugly() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Platform.InitSdk("bugly-app-id");
        // InitSdk only posts a message; without this idle, Bugly would not yet be started when the
        // user id is set.
        shadowOf(Looper.getMainLooper()).idle();
        BuglyAgent.SetUserId("player-7");
        assertEquals("player-7", CrashReport.getUserId());
        BuglyAgent.postException(4, "reason", "first", "stack 1", Collections.singletonMap("k", "v"));
        BuglyAgent.postException(4, "reason", "second", "stack 2");
        // Bugly stores each report in its database from a thread of its own.
        File database = activity.getDatabasePath("bugly_db_");
        long reports = 0;
        // Polls at most 100 times at 100 ms, about ten seconds, and stops early once two rows
        // exist; the count stays 0 while the database file is absent.
        for (int i = 0; i < 100 && reports < 2; i++) {
            Thread.sleep(100);
            if (database.exists()) {
                try (SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, 0)) {
                    reports = DatabaseUtils.queryNumEntries(db, "t_cr");
                }
            }
        }
        assertEquals(2, reports);
    }
}
