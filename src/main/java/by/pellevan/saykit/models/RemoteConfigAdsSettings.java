/*
 * Holds the ad settings that RemoteConfig keeps in ads_settings, a field with no default of its
 * own. The ints default to zero, and most strings default to empty.
 */
package by.pellevan.saykit.models;

public class RemoteConfigAdsSettings {
    /**
     * These three placement strings have no initializer, so they stay null unless assigned, unlike
     * the other strings here.
     */
    public String rewarded_placement;
    public String interstitial_placement;
    public String banner_placement;
    public String bidding_interstitial_placement = "";
    public String bidding_rewarded_placement = "";
    public int watchdog_interstitial = 0;
    public int watchdog_rewarded = 0;
    public int banner_disabled = 0;
    public String banner_bg_color = "";
    public int banner_bg_padding = 0;
    public String ping_events = "";
    public int bidding_enabled = 0;
    public int bidding_fb_enabled = 0;
    public String bidding_fb_app = "";
    public String bidding_fb_interstitial = "";
    public String bidding_fb_rewarded = "";
    public int bidding_al_enabled = 0;
    public int bidding_sp_enabled = 0;
    public int track_waterfall = 0;
    public int saymed_enabled = 0;
    public String saymed_banner_id = "";
    public String saymed_interstitial_id = "";
    public String saymed_rewarded_id = "";

    /**
     * This block groups one int and four strings under the maxsdk prefix, all zero or empty by
     * default.
     */
    public int maxsdk_enabled = 0;
    public String maxsdk_key = "";
    public String maxsdk_banner_id = "";
    public String maxsdk_interstitial_id = "";
    public String maxsdk_rewarded_id = "";
}
