package com.inmobi.ads.rendering;

import android.view.View;

import com.inmobi.media.gu;

final class CloseClickListener
        implements View.OnClickListener {
    final InMobiAdActivity activity;

    CloseClickListener(InMobiAdActivity inmobiadactivity) {
        super();
        activity = inmobiadactivity;
    }

    @Override
    public final void onClick(View view) {
        // This runs outside the try, so only failures from the call below get caught.
        InMobiAdActivity.access$13200(activity);
        try {
            activity.k.b();
            return;
        } catch (Exception exception) {
            String tag = InMobiAdActivity.g;
            gu.a((byte) 2, "InMobi", "SDK encountered unexpected error in processing close request");
            return;
        }
    }
}
