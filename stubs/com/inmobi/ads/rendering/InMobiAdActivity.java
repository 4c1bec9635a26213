/*
 * Stand-in for the InMobi SDK's ad activity, which cannot be had here: only what
 * CloseClickListener uses. k is the ad on show; closing it is logged under the tag "InMobi".
 */
package com.inmobi.ads.rendering;

import android.app.Activity;
import android.util.Log;

public class InMobiAdActivity extends Activity {
    public Ad k = new Ad();

    public static class Ad {
        public void b() {
            Log.i("InMobi", "ad closed");
        }
    }

    /** The activity's close request. */
    static void requestClose(InMobiAdActivity activity) {
        activity.finish();
    }
}
