/*
 * Checks whether a package is installed by asking the current activity's package manager for its
 * info.
 */
package by.pellevan.saykit.migrants;

import android.content.pm.PackageManager;

import by.pellevan.saykit.utils.ClientProperties;

@SuppressWarnings("unused")
public class SayPromo {
	public static boolean isAppInstalled(String packageName) {
		PackageManager pm = ClientProperties.getActivity().getPackageManager();
		try {
			// A missing package throws NameNotFoundException, which gives false.
			pm.getPackageInfo(packageName, 0);
			return true;
	    } catch (PackageManager.NameNotFoundException e) {
	    	return false;
	    }
	}
}
