/*
 * Reads the attribution settings asset, starts either Adjust or Tenjin depending on its value, and
 * records the choice as an analytics event. An unknown provider name, or any exception along the
 * way, is reported as attribution_error instead.
 */
package by.pellevan.saykit.managers;

import android.util.Log;

import by.pellevan.saykit.SayKit;
import by.pellevan.saykit.migrants.SayKitLog;
import by.pellevan.saykit.models.AttributionData;
import by.pellevan.saykit.services.FileSystemService;
import by.pellevan.saykit.utils.ClientProperties;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.gson.Gson;
import com.tenjin.android.TenjinSDK;

public class AttributionManager {

    /**
     * Both stay empty if the asset is empty or does not start with '{'.
     */
    public static String Attribution = "";
    public static String AttributionToken = "";

    public static void RunAttribution() {
        SayKitLog.Log("i", "SayKit", "SayKit: AttributionManager RunAttribution");
        try {
            String source = FileSystemService.getInstance().GetDataFromAssetFile("saykit_attribution_settings.json");
            // Only text starting with an opening brace is parsed; anything else ends the method
            // with no event.
            if (source.length() > 0 && source.charAt(0) == '{') {
                AttributionData attributionData = new Gson().fromJson(source, AttributionData.class);
                Attribution = attributionData.Attribution;
                AttributionToken = attributionData.AttributionToken;
                if(Attribution.equals("adjust")){
                    // Adjust uses the token from the file in the production environment.
                    AdjustConfig config = new AdjustConfig(ClientProperties.getApplicationContext(), AttributionToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
                    Adjust.onCreate(config);

                    SayKit.trackEvent("attribution", "adjust");
                    SayKitLog.Log("i", "SayKit", "SayKit: AttributionManager adjust selected.");
                }
                else if(Attribution.equals("tenjin")){
                    // Tenjin takes its API key from the SayKit config, not from the settings file.
                    TenjinSDK tenjin = TenjinSDK.getInstance(ClientProperties.getApplicationContext(), SayKit.GetSayKitConfig().tenjinApiKey);
                    tenjin.optIn();
                    tenjin.connect();

                    SayKit.trackEvent("attribution", "tenjin");
                    SayKitLog.Log("i", "SayKit", "SayKit: AttributionManager tenjin selected.");
                }
                else {
                    Log.e("Saykit", "Attribution is not selected. Name: " + Attribution);
                    SayKit.trackEvent("attribution_error", "Attribution is not selected. Name: " + Attribution);
                }
            }
        } catch (Exception e) {
            // Any failure, including parse errors, is logged and sent as attribution_error with
            // the exception message.
            SayKitLog.Log("e", "SayKit", "SayKit: AttributionManager exception - " + e.getMessage());
            SayKit.trackEvent("attribution_error", e.getMessage());
        }
    }

    public static void OnApplicationPause(boolean paused){}
}
