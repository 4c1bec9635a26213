/*
 * Numeric settings for an ads group, all zero by default; RemoteConfig.findAdsGroup matches
 * entries by group.
 */
package by.pellevan.saykit.models;

public class RemoteConfigAdsGroup {
    public String group;
    public int skip_after_start = 0;
    public int skip_after_interstitial = 0;
    public int skip_after_rewarded = 0;
    public int skip_period_duration = 0;
    public int skip_period_limit = 0;
    public int force_impression_every = 0;
}
