/*
 * Stored state: an id, consent, rate-popup and premium flags, and two maps from strings to
 * integers, all empty or false initially.
 */
package by.pellevan.saykit.models;

import java.util.HashMap;

public class StorageData {
    public String idfv = "";
    public boolean consetWasGranted = false;
    public boolean rateAppPopupWasShowed = false;
    public HashMap<String, Integer> adsGroupPeriodEnds = new HashMap<>();
    public HashMap<String, Integer> adsGroupPeriodImpressions = new HashMap<>();
    public boolean isPremium = false;
}
