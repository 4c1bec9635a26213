/*
 * Engine stand-in: BlitzActivity's native methods, recorded in NativeEngine.
 */
package com.prilarex.engine;

import com.prilarex.core.BlitzActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BlitzActivity.class)
public class ShadowBlitzActivity extends ShadowSDLActivity {
    @Implementation
    protected static void jniInit(BlitzActivity activity) {
        NativeEngine.record("jniInit", activity.getClass().getName());
    }

    @Implementation
    protected static void jniTerm() {
        NativeEngine.record("jniTerm");
    }

    @Implementation
    protected static void nativeDoFrame(long frameTimeNanos) {
        NativeEngine.record("nativeDoFrame", frameTimeNanos);
    }

    @Implementation
    protected static void onInsetsChanged(String insets) {
        NativeEngine.record("onInsetsChanged", insets);
    }

    @Implementation
    protected static void onTextFieldTextChanged(String text) {
        NativeEngine.record("onTextFieldTextChanged", text);
    }

    @Implementation
    protected static void onTextFieldEditingFinished() {
        NativeEngine.record("onTextFieldEditingFinished");
    }

    @Implementation
    protected static void onTextFieldConfirmPressed() {
        NativeEngine.record("onTextFieldConfirmPressed");
    }

    @Implementation
    protected static void onTextFieldCancelPressed() {
        NativeEngine.record("onTextFieldCancelPressed");
    }
}
