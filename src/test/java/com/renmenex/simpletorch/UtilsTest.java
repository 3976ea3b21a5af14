/*
 * Checks the Utils helpers against the Robolectric application: long preferences with defaults,
 * getTODAYdate, the manifest version, the news file round trip, debug logging and the ordering of
 * news entries.
 */
package com.renmenex.simpletorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Initialised per test instance, after the runner has set up the application.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void longPreferencesReadTheDefaultUntilWritten() {
        assertEquals(7L, Utils.getPrefs_long(app, Utils.PREFS_APP_TAG, "key", 7L));
        Utils.setPrefs_Long(app, Utils.PREFS_APP_TAG, "key", 42L);
        assertEquals(42L, Utils.getPrefs_long(app, Utils.PREFS_APP_TAG, "key", 7L));
    }

    @Test
    public void todayIsTheNextLocalMidnight() {
        // Builds the expected value: today's time fields zeroed, then one day added; at 15:30 on
        // the 4th this gives 00:00 on the 5th.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(midnight.getTimeInMillis(), Utils.getTODAYdate());
    }

    @Test
    public void theVersionComesFromTheManifest() {
        assertEquals(1, Utils.getAPPversioncode(app));
        assertEquals("1.0", Utils.getAPPversionname(app));
    }

    @Test
    public void newsFileIsReadBackAndEmptyWhenMissing() {
        // A missing file reads back as ""; after a write the trailing newline is gone on read.
        assertEquals("", Utils.readFromFile(app));
        Utils.writeToFile(app, "[{\"id\":1}]\n");
        assertEquals("[{\"id\":1}]", Utils.readFromFile(app));
    }

    @Test
    public void printDebugLogsInDebugBuilds() {
        // Logs because BuildConfig.DEBUG is true.
        Utils.PrintDebug("tag", "value");
        assertFalse(ShadowLog.getLogsForTag("tag").isEmpty());
    }

    @Test
    public void newsSortHighestIdFirst() {
        List<news> list = new ArrayList<>();
        // Ids 2, 9 and 5 sorted by news's natural order must come out 9, 5, 2, highest first.
        for (int id : new int[] {2, 9, 5}) {
            news entry = new news();
            entry.id = id;
            list.add(entry);
        }
        Collections.sort(list);
        assertEquals(9, list.get(0).id);
        assertEquals(5, list.get(1).id);
        assertEquals(2, list.get(2).id);
    }
}
