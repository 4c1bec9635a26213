/*
 * Runs an SDL-based activity as the Android side of a native engine: it forwards lifecycle, frame,
 * inset and text-field events to native methods and offers Java helpers for permissions,
 * preferences, device data, dialogs and an on-screen text field. onCreate sets the static
 * instance, reads the shared-library list from manifest metadata, opens the preferences,
 * configures the window, starts a BackgroundVariables poller and finally calls jniInit. Once
 * runloopStarted is called, Choreographer callbacks re-post themselves every frame and pass each
 * frame time to nativeDoFrame until onDestroy removes them. Three listener lists share the
 * activity's monitor as their lock. Option writes are only staged until pushOptions or
 * clearOptions applies them.
 */
package com.prilarex.core;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.libsdl.app.SDLActivity;

public class BlitzActivity 
	extends SDLActivity
	implements View.OnApplyWindowInsetsListener, ComponentCallbacks2, Choreographer.FrameCallback
{
	/**
	 * Log tag used throughout this class and also by Relauncher.
	 */
	public static final String LOG_TAG = "BLITZ";

	/**
	 * Set in onCreate. If it is already set when onCreate runs, the activity relaunches instead of
	 * starting. NetworkConnectivityBridge reads it to reach the shared BackgroundVariables.
	 * onDestroy ends the process, which also resets it.
	 */
	public static BlitzActivity instance;
	/**
	 * Assigned in onCreate. It is null before that, so checkPermissionGranted on older systems and
	 * the OBB fallback path depend on onCreate having run.
	 */
	public static String packageName;
	
	private BackgroundVariables backgndVariables;
	/**
	 * Stays null unless the manifest lists libraries; getLibraries returns it unchanged to
	 * SDLActivity.
	 */
	private String[] libraries = null;
	private ArrayList<NewIntentListener> newIntentListeners = new ArrayList<NewIntentListener>();
	private ArrayList<PauseResumeListener> pauseResumeListeners = new ArrayList<PauseResumeListener>();
	private ArrayList<OnActivityResultListener> onActivityResultListeners = new ArrayList<OnActivityResultListener>();
    /**
     * Created and cleared only inside UI-thread runnables, but isTextFieldVisible and
     * getKeyboardRect read it from the caller's thread.
     */
    private TextField textField = null;
    /**
     * Both are set in onCreate. All put methods stage changes on this single editor, and reads do
     * not see those changes until apply runs.
     */
    SharedPreferences preferences = null;
    SharedPreferences.Editor editor = null;

    public interface NewIntentListener
        {
        void onNewIntent(Intent intent);
        };

    public interface PauseResumeListener
        {
        void onPause();
        void onResume();
        };

    public interface OnActivityResultListener
        {
        void onActivityResult(int requestCode, int resultCode, Intent data);
        };

    public BackgroundVariables getBackgroundVariables()
    {
        return backgndVariables;
    }

    /**
     * From API 23 this uses the runtime permission check. Earlier systems grant permissions at
     * install time, so the check goes to PackageManager with the stored package name.
     */
    public boolean checkPermissionGranted(String permission)
        {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        return getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
        }

    /**
     * Fills a rectangle from the display cutout's safe insets and leaves it all zero when there is
     * no cutout. flattenToString yields "left top right bottom"; for example, a 90 px top notch
     * gives "0 90 0 0". The native side receives that string, and the insets are returned
     * unchanged so normal dispatch continues.
     */
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets)
        {
        Rect insetsRect = new Rect(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets != null)
            {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null)
                {
                insetsRect.left = cutout.getSafeInsetLeft();
                insetsRect.right = cutout.getSafeInsetRight();
                insetsRect.top = cutout.getSafeInsetTop();
                insetsRect.bottom = cutout.getSafeInsetBottom();
                }
            }
        String insetsString = insetsRect.flattenToString();
        onInsetsChanged(insetsString);
        return insets;
        }
    
    /**
     * Returns true only if every permission is already granted; an empty array also gives true.
     * Otherwise, on API 23 and later, it requests only the missing permissions with request code 1
     * and returns false at once. The answer arrives later in onRequestPermissionsResult. Before
     * API 23 nothing can be requested, so it simply returns false.
     */
    public boolean requestPermissions(String[] permissions)
        {
        ArrayList<String> permissionsNeeded = new ArrayList<String>();
        for (String permission : permissions) {
            if (!checkPermissionGranted(permission))
                permissionsNeeded.add(permission);
            }
        if (!permissionsNeeded.isEmpty())
            {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1);
            return false;
            }
        return true;
        }

    public boolean requestPermission(String permission)
        {
        String[] permissions = new String[] { permission };
        return requestPermissions(permissions);
        }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
        {
        // The results are only logged here; nothing is forwarded, so callers must call
        // checkPermissionGranted again to learn the outcome.
        Log.w(LOG_TAG, String.format("onRequestPermissionsResults: requestCode=%s", requestCode));
        for (int i = 0; i < permissions.length; ++i) {
            String permission = permissions[i];
            boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            Log.w(LOG_TAG, String.format("  permission=%s status=%s", permission, granted ? "granted" : "denied"));
            }
        }

    @Override
    public void doFrame(long frameTimeNanos)
        {
		// The callback is re-posted before the native call so that a frame callback stays queued
		// for every vsync. onDestroy removes it to end the chain.
		Choreographer.getInstance().postFrameCallback(this);
        nativeDoFrame(frameTimeNanos);
        }

	// Setup
    @Override
	protected void onCreate(Bundle savedInstanceState) 
		{
        // A second instance means the process is stale: restart it
        if (instance != null)
            {
            instance = null;
			Relauncher.relaunch(this);
            return;
            }

        instance = this;

		// The value is split on semicolons, so "a;b" becomes {"a","b"}. It is read before
		// super.onCreate so that the list is ready when the base class asks for libraries.
		String libsString = getManifestMetadataString("com.prilarex.libraries");
		if (libsString.length() > 0) {
			Log.i(LOG_TAG, String.format("Shared libraries: %s", libsString));
			libraries = libsString.split(";");
            }

        // The assignment sets the static packageName in the same expression, and the preferences
        // file is named after the package.
        preferences = getSharedPreferences(packageName = getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        editor = preferences.edit();

        int flags = 0;
		flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window = getWindow();
		window.addFlags(flags);
		// Window features must be requested before any content is added, which is why these calls
		// come before super.onCreate builds SDL's layout.
		window.requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
		window.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		window.requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The poller follows the activity lifecycle through the pause/resume listener list.
		// onDestroy stops it and unregisters it.
		backgndVariables = new BackgroundVariables(this);
		backgndVariables.start();
		registerPauseResumeListener(backgndVariables);
        // Inset changes are pushed to native only on API 28 and later; getInsets serves pull-style
        // queries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            findViewById(android.R.id.content).setOnApplyWindowInsetsListener(this);

        // Called last so that native code sees a fully set-up activity, preferences and poller.
        jniInit(this);
		}
        
    @Override
    protected void onDestroy()
        {
        // The frame chain is removed before jniTerm so that nativeDoFrame cannot run after native
        // teardown. System.exit then ends the whole process.
        Choreographer.getInstance().removeFrameCallback(this);
        super.onDestroy();
        jniTerm();
		backgndVariables.stop();
        unregisterPauseResumeListener(backgndVariables);
		System.exit(0);
        }

    public static native void jniInit(BlitzActivity activity);

    public static native void jniTerm();

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		notifyNewIntentListeners(intent);
		}
		
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		notifyOnActivityResultListeners(requestCode, resultCode, intent);
		}
		
    protected void onPause()
        {
        super.onPause();
        // Pause passes false and resume passes true; notifyPauseResumeListeners maps the flag to
        // the callback.
        notifyPauseResumeListeners(false);
        }
        
    protected void onResume()
        {
        super.onResume();
        notifyPauseResumeListeners(true);
        }
        
   public static native void nativeDoFrame(long frameTimeNanos);

   public static native void onInsetsChanged(String insets);

	// Overrides of SDLActivity

	@Override
	protected String[] getLibraries() 
		{
		return libraries;
		}

	@Override
	protected String[] getArguments() 
		{
        // Reads the "args" extra through toString and splits it on single spaces, so "-w 800"
        // gives {"-w","800"}. With no extras or no "args" key, the result is an empty array.
        String[] emptyArgs = { };
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
		    return emptyArgs;
		if (!bundle.containsKey("args"))
			return emptyArgs;
		String args = bundle.get("args").toString();
		return args.split(" ");
		}

	@Override
	public void onTrimMemory(int level) 
		{
	    // Skipped when the base class has flagged the native libraries as broken, because the
	    // native call would fail. Only the RUNNING_CRITICAL level is forwarded.
	    if (mBrokenLibraries)
	    	return;
	    if (level == TRIM_MEMORY_RUNNING_CRITICAL)
	    	{
			Log.e("Memory", Integer.toString(level));
	    	nativeLowMemory();
	    	}
		}
		
	protected void onRunloopStarted()
		{
        // Choreographer instances are per thread, so this must run on the UI thread;
        // runloopStarted routes it there.
        Choreographer.getInstance().postFrameCallback(this);
		}

	/**
	 * Returns "" if the key is missing, or if the package info or its metadata bundle can't be
	 * read, because any exception is caught.
	 */
	public String getManifestMetadataString(String name)
		{
        try {
            PackageManager pm = getPackageManager();
            // A missing metaData bundle raises NullPointerException, which the catch below turns
            // into "".
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData.getString(name, "");
			}
        catch (Exception e) {
            Log.e(LOG_TAG, String.format("BlitzActivity: getManifestMetadataString for '%s' failed: %s", name, e.toString()));
			return "";
			}
		}
		
	public String getObbDirAsString()
		{
        // Prefers the app's own OBB directory. If there is none, it builds the conventional path
        // under external storage, e.g. "<root>/Android/obb/<package>". It returns "" only when
        // both are unavailable.
        File file = getObbDir();
        if (file != null)
        	return file.getAbsolutePath();
        file = Environment.getExternalStorageDirectory();
        if (file != null)
			return file.getAbsolutePath() + "/Android/obb/" + packageName;
        return "";
		}
		
	public String getUdid()
		{
        // Hashes ANDROID_ID with MD5. BigInteger with signum 1 treats the digest bytes as a
        // positive number, and %040X prints it as zero-padded uppercase hex, which is then
        // lowercased. If MD5 is unavailable, the first 32 characters of the raw ID are used
        // instead.
        String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] messageDigest = digest.digest(androidId.getBytes());
            // Create Hex String
            BigInteger number = new BigInteger(1, messageDigest);
            androidId = String.format("%040X", number);
            }
        catch (NoSuchAlgorithmException ex) {
            androidId = androidId.substring(0,32);
            }
        return androidId.toLowerCase();
 		}

    public String getOptionString(String key)
        {
        // Missing keys give "", 0, 0f and false. Values staged with put methods are not visible
        // here until they have been applied.
        return preferences.getString(key, "");
        }
        
    public long getOptionLong(String key)
        {
        return preferences.getLong(key, 0);
        }
        
    public float getOptionFloat(String key)
        {
        return preferences.getFloat(key, 0);
        }
        
    public boolean getOptionBoolean(String key)
        {
        return preferences.getBoolean(key, false);
        }

    public void putOptionString(String key, String value)
        {
        // The put methods only stage changes; pushOptions must be called to persist them.
        editor = editor.putString(key, value);
        }

    public void putOptionLong(String key, long value)
        {
        editor = editor.putLong(key, value);
        }

    public void putOptionFloat(String key, float value)
        {
        editor = editor.putFloat(key, value);
        }

    public void putOptionBoolean(String key, boolean value)
        {
        editor = editor.putBoolean(key, value);
        }

    public void removeOption(String key)
        {
        editor = editor.remove(key);
        }

    public void clearOptions()
        {
        // The editor applies clear before any puts in the same batch, so staged puts survive while
        // everything else is wiped. The result is applied immediately.
        editor = editor.clear();
        editor.apply();
        }

    public void pushOptions()
        {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        }

    public float getScreenDensity()
        {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The logical density factor from resources, e.g. 2.0 on a 320 dpi screen.
        return getResources().getDisplayMetrics().density;
        }

    public String getInsets()
        {
        View view = findViewById(android.R.id.content);
        Rect insetsRect = new Rect(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
            // This is null while the view is not attached, which leaves "0 0 0 0" in the same
            // format as onApplyWindowInsets.
            WindowInsets insets = view.getRootWindowInsets();
            if (insets != null)
                {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null)
                    {
                    insetsRect.left = cutout.getSafeInsetLeft();
                    insetsRect.right = cutout.getSafeInsetRight();
                    insetsRect.top = cutout.getSafeInsetTop();
                    insetsRect.bottom = cutout.getSafeInsetBottom();
                    }
                }
            }
        return insetsRect.flattenToString();
        }
        
    public String getPreferredLanguages()
        {
        LocaleListCompat localeList = LocaleListCompat.getAdjustedDefault();
        // A comma-separated list of BCP 47 tags in user order, e.g. "en-US,fr-FR".
        return localeList.toLanguageTags();
        }
        
    public void openUrl(String url)
        {
        try {
            // Any failure, such as no app handling the URL, is logged and dropped.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        catch (Exception e) {
        	Log.e(LOG_TAG, "openUrl failed: " + e.toString());
            }
        }

    public void showAlert(final String title, final String message)
        {
        // Posted to the UI thread so that it can be called from any thread. The dialog has only a
        // title, message and icon, with no buttons.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(SDLActivity.getContext());
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.show();
                }
			});
		}
        
    public int getVersionCode()
        {
        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int code = 0;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            // Returns 0 when the package lookup fails.
            code = info.versionCode;
            } 
        catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, String.format("getVersionCode failed: %s", e.toString()));
            }
        return code;
        }
        
    public String getVersionName()
        {
        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // This value is returned if the package lookup fails.
        String name = "1.0";
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            name = info.versionName;
            } 
        catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, String.format("getVersionName failed: %s", e.toString()));
            }
        return name;
        }

    public String getOsArchitecture()
        {
        String architecture = "";
        try {
           // Returns "" only when a SecurityException blocks the property read.
           architecture = System.getProperty("os.arch");
           } 
        catch (SecurityException e) {
            Log.e(LOG_TAG, String.format("getOsArchitecture failed: %s", e.toString()));
            }
        return architecture;
        }

    public void runloopStarted()
        {
        // Hops to the UI thread so that onRunloopStarted posts to the UI thread's Choreographer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRunloopStarted();
                }
            });
        }

    public void showTextField(final String confirmButtonText, final String cancelButtonText, final int returnKeyType)
        {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is built on first show and reused afterwards. Its editing-finished
                // callback clears the field, so the next show builds a new one. All four callbacks
                // are forwarded to native methods.
                if (textField == null) {
                    textField = new TextField(BlitzActivity.this, (RelativeLayout)SDLActivity.mLayout, new TextField.TextFieldListener() {
                        @Override
                        public void onTextChanged(String text)
                            {
                            onTextFieldTextChanged(text);
                            }
                        @Override
                        public void onEditingFinished()
                            {
                            onTextFieldEditingFinished();
                            textField = null;
                            }
                        @Override
                        public void onConfirmPressed()
                            {
                            onTextFieldConfirmPressed();
                            }
                        @Override
                        public void onCancelPressed()
                            {
                            onTextFieldCancelPressed();
                            }
                        });
                    }
                textField.show(confirmButtonText, cancelButtonText, returnKeyType);
                }
            });
        }

    public static native void onTextFieldTextChanged(String text);
    public static native void onTextFieldEditingFinished();
    public static native void onTextFieldConfirmPressed();
    public static native void onTextFieldCancelPressed();

    public void hideTextField()
        {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (textField != null) {
                    textField.dismiss();
                    textField = null;
                    }
                }
            });
        }

    public boolean isTextFieldVisible()
        {
        // Reads the field directly on the calling thread, without going through the UI thread.
        return textField != null && textField.isShowing();
        }

    public void updateTextFieldText(final String text)
        {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
                {
                if (textField != null)
                    textField.setText(text);
                }
            });
        }

    public String getKeyboardRect()
        {
        // Returns "" when no field exists; otherwise it returns the keyboard rectangle as "left
        // top right bottom".
        String rect = "";
        // Read once: the UI thread may clear the field meanwhile.
        TextField field = textField;
        if (field != null)
            {
            Rect tempRect = new Rect();
            field.getKeyboardRect(tempRect);
            rect = tempRect.flattenToString();
            }
        return rect;
        }

    public void setTextEditMaxLength(final int length)
        {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (textField != null) {
                    textField.setMaxLength(length);
                    }
                }
            });
        }

    public void setSustainedPerformanceMode(final boolean enabled)
        {
        // Needs API 24 and device support; otherwise the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                    {
                    PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
                    if (powerManager.isSustainedPerformanceModeSupported())
                        getWindow().setSustainedPerformanceMode(enabled);
                    }
                });
            }
        }

    // Logic
    
    public synchronized void registerNewIntentListener(NewIntentListener client)
        {
        // null and duplicate clients are ignored. All register, unregister and snapshot steps lock
        // on the activity.
        if (client != null && !newIntentListeners.contains(client))
      	    newIntentListeners.add(client);
        }
        
    public synchronized void unregisterNewIntentListener(NewIntentListener client)
        {
		newIntentListeners.remove(client);
        }
        
    private void notifyNewIntentListeners(Intent intent)
	    {
        // Listeners are copied under the lock and called outside it. This lets a callback register
        // or unregister without a ConcurrentModificationException and without holding the lock.
        ArrayList<NewIntentListener> newList = new ArrayList<NewIntentListener>();
	    synchronized (this)
	    	{
	    	newList.addAll(newIntentListeners);
	    	}
	    for (NewIntentListener client : newList)
	    	client.onNewIntent(intent);
	    }
	    
    public synchronized void registerPauseResumeListener(PauseResumeListener client)
        {
        if (client != null && !pauseResumeListeners.contains(client))
      	    pauseResumeListeners.add(client);
        }
        
    public synchronized void unregisterPauseResumeListener(PauseResumeListener client)
        {
		pauseResumeListeners.remove(client);
        }
        
    private void notifyPauseResumeListeners(boolean enter)
	    {
        ArrayList<PauseResumeListener> newList = new ArrayList<PauseResumeListener>();
	    synchronized (this)
	    	{
	    	newList.addAll(pauseResumeListeners);
	    	}
	    for (PauseResumeListener client : newList)
	    	{
	    	if (enter)
                client.onResume();
            else
                client.onPause();
            }
	    }
	    
    public synchronized void registerOnActivityResultListener(OnActivityResultListener client)
        {
        if (client != null && !onActivityResultListeners.contains(client))
      	    onActivityResultListeners.add(client);
        }
        
    public synchronized void unregisterOnActivityResultListener(OnActivityResultListener client)
        {
		onActivityResultListeners.remove(client);
        }
        
    private void notifyOnActivityResultListeners(int requestCode, int resultCode, Intent intent)
	    {
        ArrayList<OnActivityResultListener> newList = new ArrayList<OnActivityResultListener>();
	    synchronized (this)
	    	{
	    	newList.addAll(onActivityResultListeners);
	    	}
	    for (OnActivityResultListener client : newList)
	    	client.onActivityResult(requestCode, resultCode, intent);
	    }

    private void restoreFullscreen()
        {
        // Runs only when SDL's fullscreen mode is active. The flags are posted to the decor view's
        // handler so they are set after the current visibility change finishes. A null handler
        // means the view is detached, and then nothing is posted.
        if (mFullscreenModeActive)
            {
            View view = getWindow().getDecorView();
            Handler handler = view.getHandler();
            if (handler != null)
                {
                handler.post(new Runnable() {
                    @Override
                    public void run()
                        {
                        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        getWindow().getDecorView().setSystemUiVisibility(flags);
                        }
                    });
                }
            }
        }

    @Override
    public void onSystemUiVisibilityChange(int visibility)
        {
        super.onSystemUiVisibilityChange(visibility);
        // Re-hides the system bars whenever they reappear, for example after a swipe.
        restoreFullscreen();
        }

	@Override
    public void onWindowFocusChanged(boolean hasFocus)
        {
        super.onWindowFocusChanged(hasFocus);
        // Restores immersive mode when the window regains focus, for example after a dialog
        // closes.
        if (hasFocus)
            restoreFullscreen();
        }
	}
