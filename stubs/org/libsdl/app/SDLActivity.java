/*
 * Stand-in for SDL's org.libsdl.app.SDLActivity, which hosts the native engine. It keeps only what
 * BlitzActivity uses: the layout that the engine draws into, the fullscreen and broken-libraries
 * flags, the static context and the system UI listener. It loads no native library and starts no
 * engine thread; nativeLowMemory reaches the engine stand-in (com.prilarex.engine).
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SDLActivity extends Activity implements View.OnSystemUiVisibilityChangeListener {
    /** The layout that the engine's surface and any overlay views live in. */
    protected static ViewGroup mLayout;
    protected static SDLActivity mSingleton;
    /** Set when the native libraries could not be loaded; never set here, as none are loaded. */
    public static boolean mBrokenLibraries;
    public static boolean mFullscreenModeActive;

    public static Context getContext() {
        return mSingleton;
    }

    /** Chooses between a fullscreen and a windowed game. */
    public static void setWindowStyle(boolean fullscreen) {
        // Only sets the flag; SDL also posts a command that changes the window's UI flags.
        mFullscreenModeActive = fullscreen;
    }

    public static native void nativeLowMemory();

    /** The libraries to load, in order. */
    protected String[] getLibraries() {
        return new String[] { "SDL2", "main" };
    }

    /** The arguments handed to the engine's main function. */
    protected String[] getArguments() {
        return new String[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
        mLayout = new RelativeLayout(this);
        setContentView(mLayout);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
    }

    /**
     * Empty here; SDL hides the system bars again when they show in fullscreen mode.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }
}
