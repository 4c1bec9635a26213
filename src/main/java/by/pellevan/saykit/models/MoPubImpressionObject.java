/*
 * Holds an app id, a place id and an integer CPM.
 */
package by.pellevan.saykit.models;

public class MoPubImpressionObject {
    public String appId;
    public String placeId;
    public int cpm;
}
