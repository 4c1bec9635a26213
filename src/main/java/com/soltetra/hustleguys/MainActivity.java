/*
 * On create it sets the SDL window style and starts the SayKit bridge with itself; once the run
 * loop starts it applies AppTheme and removes the window background before the base handling.
 */
package com.soltetra.hustleguys;

import android.os.Bundle;

import com.prilarex.core.BlitzActivity;
import com.soltetra.hurryscurry.R;
import com.soltetra.saykit.SaykitImplementation;

import org.libsdl.app.SDLActivity;

public class MainActivity extends BlitzActivity
{
    private static final String TAG = "Game";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		SDLActivity.setWindowStyle(true);

		SaykitImplementation.init(this);
	}
	
	@Override
	protected void onRunloopStarted()
	{
		setTheme(R.style.AppTheme);
		
		getWindow().setBackgroundDrawable(null);

		super.onRunloopStarted();
	}
}
