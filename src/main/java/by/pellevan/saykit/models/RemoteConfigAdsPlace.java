/*
 * One ad place entry, matched by place in RemoteConfig.findAdsPlace.
 */
package by.pellevan.saykit.models;

public class RemoteConfigAdsPlace {
    public String place;
    public String group;
    public String type;
    public String status;
}
