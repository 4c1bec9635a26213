/*
 * Drives CloseClickListener against a real InMobiAdActivity built by Robolectric and reads the
 * InMobi log tag to see what the close did. A click must finish the activity and log the close,
 * and a close that fails must still finish the activity and log an error rather than throw.
 */
package com.inmobi.ads.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CloseClickListenerTest {
    @Test
    public void aClickClosesTheActivityAndTheAd() {
        InMobiAdActivity activity = Robolectric.buildActivity(InMobiAdActivity.class).setup().get();

        new CloseClickListener(activity).onClick(null);

        assertTrue(activity.isFinishing());
        assertEquals("ad closed", ShadowLog.getLogsForTag("InMobi").get(0).msg);
    }

    @Test
    public void aFailedCloseIsLoggedNotThrown() {
        InMobiAdActivity activity = Robolectric.buildActivity(InMobiAdActivity.class).setup().get();
        // Clearing k makes the close request fail inside the listener.
        activity.k = null;

        new CloseClickListener(activity).onClick(null);

        assertTrue(activity.isFinishing());
        assertEquals("2: SDK encountered unexpected error in processing close request", ShadowLog.getLogsForTag("InMobi").get(0).msg);
    }
}
