/*
 * Turns a click on the attached view into a close request on the given InMobiAdActivity, then
 * makes a guarded follow-up call.
 */
package com.inmobi.ads.rendering;

import android.view.View;

import com.inmobi.media.gu;

final class CloseClickListener
        implements View.OnClickListener {
    final InMobiAdActivity activity;

    CloseClickListener(InMobiAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InMobiAdActivity.requestClose(activity);
        // Runs after requestClose, so an exception here cannot undo the close request, and it is
        // caught instead of escaping onClick.
        try {
            activity.k.b();
        } catch (Exception exception) {
            gu.a((byte) 2, "InMobi", "SDK encountered unexpected error in processing close request");
        }
    }
}
