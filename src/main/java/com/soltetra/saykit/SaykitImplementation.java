/*
 * Static bridge between native code and the SayKit library. init stores the activity and starts
 * SayKit with the app key; it has to run before showBanner or hideBanner, which post to that
 * activity's UI thread. Interstitial and rewarded ads report completion back through the two
 * native methods, carrying the caller's id. The remaining methods log most calls and forward them
 * to SayKit for tracking, premium and consent state, remote game config and localized strings.
 */
package com.soltetra.saykit;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import by.pellevan.saykit.SayKit;
import by.pellevan.saykit.listeners.ISayKitInitListener;
import by.pellevan.saykit.listeners.ISayKitInterstitialListener;
import by.pellevan.saykit.listeners.ISayKitRewardedListener;
import by.pellevan.saykit.models.SayKitConfig;
import by.pellevan.saykit.models.SourceType;

import java.util.HashMap;

public class SaykitImplementation
{
	private static final String APP_KEY = "hurscra";
	private static final String SAYKIT_TAG = "Saykit";
	/**
	 * Null until init runs; read only by showBanner and hideBanner.
	 */
	private static Activity mainActivity;

	/**
	 * Overwrites mainActivity on every call, so the last activity passed in receives later banner
	 * calls.
	 */
	public static void init(Activity context)
	{
		mainActivity = context;
		SayKitConfig config = new SayKitConfig();
		
		config.appKey = APP_KEY;
		
		// The listener only logs, so callers poll isInitialised to learn when setup is complete.
		SayKit.init(config, context, new ISayKitInitListener()
				{
					public void onSayKitInitialized()
					{
						Log.v(SAYKIT_TAG, "saykit initialisation done");
					}
				}
				);
	}

	public static boolean isInitialised()
	{
		return SayKit.isInitialized();
	}

	/**
	 * Implemented in native code; receives the same id that was passed to showInterstitial.
	 */
	public static native void onInterstitialFinished(final int id);
	
	public static boolean showInterstitial(final int id, String placement)
	{
		Log.v(SAYKIT_TAG, "showInterstitial " + placement);
		// Returns whatever SayKit.showInterstitial returns; the listener forwards the captured id
		// to the native callback when SayKit reports the ad finished.
		return SayKit.showInterstitial(placement, new ISayKitInterstitialListener()
		{
			public void onInterstitialAdFinished()
			{
				Log.v(SAYKIT_TAG, "interstital finished java");

				onInterstitialFinished(id);
			}
		});
	}
	
	/**
	 * Logs the result before returning it, so each availability check shows up in the verbose log.
	 */
	public static boolean isRewardedAvailable(String placement)
	{
		boolean available = SayKit.isRewardedAvailable(placement);
		Log.v(SAYKIT_TAG, "isRewardedAvailable " + placement + " " + available);
        return available;
    }
    
    /**
     * Native counterpart for rewarded ads; finished is passed on as SayKit reported it.
     */
    public static native void onRewardedFinished(final int id, final boolean finished);

    /**
     * Returns nothing; unlike showInterstitial, the caller learns the outcome only through
     * onRewardedFinished.
     */
    public static void showRewarded(final int id, String placement)
    {
        Log.v(SAYKIT_TAG, "showRewarded " + placement);
        SayKit.showRewarded(placement, new ISayKitRewardedListener() {
            public void onRewardedAdFinished(Boolean finished)
            {
				Log.v(SAYKIT_TAG, "rewarded finished java");
                // The Boolean from SayKit is unboxed here, so a null value would throw
                // NullPointerException.
                onRewardedFinished(id, finished);
            }
        });
    }

	public static void trackRewardedOffer(String offer)
	{
		Log.v(SAYKIT_TAG, "trackRewardedOffer " + offer);
		SayKit.trackRewardedOffer(offer);
	}

	public static void showBanner()
	{
		Log.v(SAYKIT_TAG, "showBanner");
		// Banner calls go through runOnUiThread, which runs at once when already on the UI thread
		// and otherwise posts the call to it.
		mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SayKit.showBanner();
			}
		});
	}
	
	public static void hideBanner()
	{
		Log.v(SAYKIT_TAG, "hideBanner");
		// Same UI-thread posting as showBanner; calling before init throws NullPointerException
		// because mainActivity is still null.
		mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SayKit.hideBanner();
			}
		});
	}

	/**
	 * Returns SayKit's result for the rate popup request unchanged.
	 */
	public static boolean showRateApp()
	{
		Log.v(SAYKIT_TAG, "showRateApp");
		return SayKit.showRateAppPopup();
	}

	/**
	 * Like most tracking methods here, this logs its arguments at verbose level under the Saykit
	 * tag, then forwards them in the same order.
	 */
	public static void trackLevelStarted(String chunkId, int iteration, int attempt, String levelId)
	{
		Log.v(SAYKIT_TAG, "trackLevelStarted " + chunkId + " " + iteration + " " + attempt + " " + levelId);
		SayKit.trackLevelStarted(chunkId, iteration, attempt, levelId);
	}

	public static void trackLevelCompleted(String chunkId, int iteration, int attempt, int score, String levelId)
	{
		Log.v(SAYKIT_TAG, "trackLevelCompleted " + chunkId + " " + iteration + " " + attempt + " " + score + " " + levelId);
		// SayKit receives score before attempt, the reverse of this method's parameter order.
		SayKit.trackLevelCompleted(chunkId, iteration, score, attempt, levelId);
	}

	public static void trackChunkStarted(String chunkId, int iteration, String levelId)
	{
		Log.v(SAYKIT_TAG, "trackChunkStarted " + chunkId + " " + iteration + " " + levelId);
		SayKit.trackChunkStarted(chunkId, iteration, levelId);
	}

	public static void trackChunkCompleted(String chunkId)
	{
		Log.v(SAYKIT_TAG, "trackChunkCompleted " + chunkId);
		SayKit.trackChunkCompleted(chunkId);
	}

	public static void trackChunkFailed(String chunkId)
	{
		Log.v(SAYKIT_TAG, "trackChunkFailed " + chunkId);
		SayKit.trackChunkFailed(chunkId);
	}
	
	public static void trackLevelFailed(int iteration, int attempt)
	{
		Log.v(SAYKIT_TAG, "trackLevelFailed " + iteration + " " + attempt);
		SayKit.trackLevelFailed(iteration, attempt);
	}
	
	public static void trackStageStarted(int stage)
	{
		Log.v(SAYKIT_TAG, "trackStageStarted " + stage);
		SayKit.trackLevelStageStarted(stage);
	}
	
	public static void trackStageCompleted(int stage, int score)
	{
		Log.v(SAYKIT_TAG, "trackStageCompleted " + stage + " " + score);
		SayKit.trackLevelStageCompleted(stage, score);
	}
	
	public static void trackStageFailed(int stage, int attempt)
	{
		Log.v(SAYKIT_TAG, "trackStageFailed " + stage + " " + attempt);
		SayKit.trackLevelStageFailed(stage, attempt);
	}
	
	/**
	 * Logs the raw source number before it is mapped to a SourceType.
	 */
	public static void trackItem(String location, int item, int source, String level)
	{
		Log.v(SAYKIT_TAG, "trackItem " + location + " " + item + " " + source + " " + level);
	
		SourceType type = SourceType.Free;
		// source is used as an index into SourceType.values(): 0 picks the first declared value,
		// while a negative or too-large index falls back to Free.
		if (source >= 0 && SourceType.values().length > source)
		{
			type = SourceType.values()[source];
		}
		
		SayKit.trackItem(location, item, type, level);
	}
	
	public static void trackScreen(String name)
	{
		Log.v(SAYKIT_TAG, "trackScreen " + name);
		SayKit.trackScreen(name);
	}
	
	public static void trackClick(String action, String details)
	{
		Log.v(SAYKIT_TAG, "trackClick " + action + " " + details);
		SayKit.trackClick(action, details);
	}
	
	/**
	 * Unlike the levelId overloads of soft income and outcome, this one and every hard-currency
	 * method forward without logging.
	 */
	public static void  trackSoftIncome(int amount, int source)
	{
		SayKit.trackSoftIncome(amount, source);
	}

	public static void  trackSoftIncome(int amount, int source, String levelId)
	{
		Log.v(SAYKIT_TAG, "trackSoftIncome " + amount + " " + source + " " + levelId);
		SayKit.trackSoftIncome(amount, source, levelId);
	}

	public static void trackSoftOutcome(int amount, int source)
	{
		SayKit.trackSoftOutcome(amount, source);
	}

	public static void trackSoftOutcome(int amount, int source, String levelId)
	{
		Log.v(SAYKIT_TAG, "trackSoftOutcome " + amount + " " + source + " " + levelId);
		SayKit.trackSoftOutcome(amount, source, levelId);
	}

	public static void trackHardIncome(int amount, int source)
	{
		SayKit.trackHardIncome(amount, source);
	}

	public static void trackHardIncome(int amount, int source, String levelId)
	{
		SayKit.trackHardIncome(amount, source, levelId);
	}

	public static void trackHardOutcome(int amount, int source)
	{
		SayKit.trackHardOutcome(amount, source);
	}

	public static void trackHardOutcome(int amount, int source, String levelId)
	{
		SayKit.trackHardOutcome(amount, source, levelId);
	}

	/**
	 * Premium and consent state live in SayKit; this class keeps no copy.
	 */
	public static boolean isPremium()
	{
		return SayKit.isPremium();
	}

	public static void enablePremium()
	{
		Log.v(SAYKIT_TAG, "enablePremium");
		SayKit.enablePremium();
	}

	public static boolean isGdprApplicable()
	{
		return SayKit.isGdprApplicable();
	}

	public static void revokeGdprConsent()
	{
		Log.v(SAYKIT_TAG, "revokeGdprConsent");
		SayKit.revokeGdprConsent();
	}

	public static void trackAplicationLoaded(int time)
	{
		SayKit.trackAplicationLoaded(time);
	}
	
	public static void trackLevelExtraStarted(String levelId)
	{
		SayKit.trackLevelExtraStarted(levelId);
	}
	
	public static void trackLevelExtraCompleted(String levelId, int extraScore)
	{
		SayKit.trackLevelExtraCompleted(levelId, extraScore);
	}
	
	public static void trackLevelExtraFailed(String levelId, int extraScore)
	{
		SayKit.trackLevelExtraFailed(levelId, extraScore);
	}
	
	/**
	 * The trackEvent overloads only log and forward; Java picks one by argument types, e.g.
	 * (String, int) versus (String, String).
	 */
	public static void trackEvent(String action)
	{
		Log.v(SAYKIT_TAG, "trackEvent " + action);
		SayKit.trackEvent(action);
	}
	
	public static void trackEvent(String action, int value)
	{
		Log.v(SAYKIT_TAG, "trackEvent " + action + " " + value);
		SayKit.trackEvent(action, value);
	}
	
	public static void trackEvent(String action, int value, int type)
	{
		Log.v(SAYKIT_TAG, "trackEvent " + action + " " + value + " " + type);
		SayKit.trackEvent(action, value, type);
	}
	
	public static void trackEvent(String action, int value, int type, String ad_type)
	{
		Log.v(SAYKIT_TAG, "trackEvent " + action + " " + value + " " + type + " " + ad_type);
		SayKit.trackEvent(action, value, type, ad_type);
	}
	
	public static void trackEvent(String action, int value, int type, int subtype, String ad_type)
	{
		Log.v(SAYKIT_TAG, "trackEvent " + action + " " + value + " " + type + " " + subtype + " " + ad_type);
		SayKit.trackEvent(action, value, type, subtype, ad_type);
	}
	
	public static void trackEvent(String action, String type)
	{
		Log.v(SAYKIT_TAG, "trackEvent " + action + " " + type);
		SayKit.trackEvent(action, type);
	}
	
	public static void trackEvent(String action, String type, String ad_type)
	{
		Log.v(SAYKIT_TAG, "trackEvent " + action + " " + type + " " + ad_type);
		SayKit.trackEvent(action, type, ad_type);
	}
	
	public static void trackEvent(String action, int value, String type, String ad_type)
	{
		Log.v(SAYKIT_TAG, "trackEvent " + action + " " + value + " " + type + " " + ad_type);
		SayKit.trackEvent(action, value, type, ad_type);
	}
	
	public static void trackEvent(String action, int value, int category, String type, String ad_type)
	{
		Log.v(SAYKIT_TAG, "trackEvent " + action + " " + value + " " + category + " " + type + " " + ad_type);
		SayKit.trackEvent(action, value, category, type, ad_type);
	}

    /**
     * A present key is cast to Double and truncated toward zero, e.g. 2.9 gives 2 and -2.9 gives
     * -2; a value of another type throws ClassCastException.
     */
    public static int getGameConfigInt(String name, int defaultValue)
    {
        HashMap<String, Object> config = SayKit.gameConfig();
        
        if (config.containsKey(name))
        {
            double value = (double) config.get(name);
            return (int) value;
        }
        
        return defaultValue;
    }
    
    public static float getGameConfigFloat(String name, float defaultValue)
    {
        HashMap<String, Object> config = SayKit.gameConfig();
        
        if (config.containsKey(name))
        {
            double value = (double) config.get(name);
            // Narrowing to float rounds to the nearest float, so 0.1 becomes about 0.100000001.
            return (float) value;
        }
        
        return defaultValue;
    }
    
    /**
     * A missing key gives an empty string; a key mapped to null returns null.
     */
    public static String getGameConfigString(String name)
    {
        HashMap<String, Object> config = SayKit.gameConfig();
        
        if (config.containsKey(name))
        {
            return (String) config.get(name);
        }
        
        return "";
    }
	
    public static String getLocalizedString(String name)
    {
        // The tuple is requested even for a missing key, but its first element is returned only
        // when hasLocalizedMessage confirms the key.
        Pair<String, Boolean> result = SayKit.getLocalizedTuple(name);

        // second only flags an English fallback, so a hit is decided on the key; null on a miss lets
        // callers tell it apart from an empty translation.
        if (SayKit.hasLocalizedMessage(name))
        {
        	return result.first;
        }
        else
        {
        	return null;
        }
    }
}
