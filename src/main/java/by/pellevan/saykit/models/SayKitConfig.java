/*
 * Startup keys and ad unit ids, empty by default; one API key starts as placeholder text and the
 * segment override starts at -1.
 */
package by.pellevan.saykit.models;

public class SayKitConfig {
    public String appKey = "";
    public String bannerAdUnitId = "";
    public String interstitialAdUnitId = "";
    public String rewardedAdUnitId = "";
    public String tenjinApiKey = "YOUR_TENJIN_API_KEY";
    public int overrideAnalyticSegment = -1;
}
