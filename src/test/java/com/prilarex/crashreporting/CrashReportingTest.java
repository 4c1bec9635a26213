/*
 * Checks the crash-reporting wrapper through what it writes to Robolectric's log under the
 * FirebaseCrashlytics tag: a previous-crash marker file, plain and tagged log lines, and recorded
 * errors whose throwable carries either a parsed native trace or its own Java one. Both helpers
 * read that one log, so a test resets it before recording an error after other lines.
 */
package com.prilarex.crashreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
    private static List<String> logged() {
        return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Takes the first entry's throwable, so the error must be the first thing logged under the
     * tag.
     */
    private static Throwable recorded() {
        return ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable;
    }

    @Test
    public void reportsAPreviousCrashLogsAndErrors() throws Exception {
        // createNewFile returns true only if the marker did not exist yet, so the test also proves
        // it starts without one.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "crashlytics_crash_marker").createNewFile());
        assertTrue(CrashReporting.didCrashOnPreviousExecution());

        CrashReporting.log("level 3 loaded");
        // Level, tag and message become letter, slash, tag, colon and message: WARN, Net and
        // timeout give W/Net: timeout.
        CrashReporting.log(Log.WARN, "Net", "timeout");
        assertEquals(List.of("level 3 loaded", "W/Net: timeout"), logged());

        ShadowLog.reset();
        CrashReporting.logErrorWithStacktrace("boom", "");
        assertEquals("boom", recorded().getMessage());
    }

    @Test
    public void everyLogLevelHasItsLetterAndAnUnknownOneNone() {
        int[] levels = { Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT, 42 };
        for (int level : levels) {
            CrashReporting.log(level, "T", "m");
        }
        assertEquals(List.of("V/T: m", "D/T: m", "I/T: m", "W/T: m", "E/T: m", "A/T: m", "T: m"), logged());
    }

    @Test
    public void aNativeStackTraceReplacesTheJavaOne() {
        CrashReporting.logErrorWithStacktrace("segfault", "game.cpp:update:120\nmain.cpp:main:x\nlibc.so");

        StackTraceElement[] trace = recorded().getStackTrace();
        assertEquals(3, trace.length);
        assertEquals(List.of(120, 0, 0), List.of(trace[0].getLineNumber(), trace[1].getLineNumber(), trace[2].getLineNumber()));
        assertTrue(trace[0].toString().contains("game.cpp") && trace[0].toString().contains("update"));
        assertTrue(trace[2].toString().contains("libc.so"));
    }

    @Test
    public void anEmptyStackTraceKeepsTheJavaOne() {
        CrashReporting.logErrorWithStacktrace("boom", "");
        assertEquals("com.prilarex.crashreporting.CrashReporting", recorded().getStackTrace()[0].getClassName());
    }
}
