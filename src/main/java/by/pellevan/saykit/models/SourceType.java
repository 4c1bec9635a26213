/*
 * Five source kinds: free, ads, soft currency, hard currency and IAP.
 */
package by.pellevan.saykit.models;

public enum SourceType {
    Free,
    Ads,
    SoftCurrency,
    HardCurrency,
    IAP,
}
