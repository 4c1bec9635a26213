/*
 * Keeps a log of ad impressions as JSON in a local file and turns that log into milestone event
 * names, each sent once to analytics. SaveNewImpression reads the CPM from the impression JSON,
 * reports earnings, appends the impression, saves, and then calls CheckImpressionStates.
 * CheckImpressionStates reloads the file, builds candidate names from the impression count and
 * summed CPM, and sends those that the remote config lists and that have not been sent before.
 * File reads and writes go through one lock object, but the impressionData field is read and
 * changed outside it. Init should run first so that a fresh install records its first-start time.
 */
package by.pellevan.saykit.managers;

import android.os.Bundle;

import by.pellevan.saykit.migrants.SayKitLog;
import by.pellevan.saykit.models.ImpressionData;
import by.pellevan.saykit.models.ImpressionObject;
import by.pellevan.saykit.models.MoPubImpressionObject;
import by.pellevan.saykit.services.FileSystemService;
import by.pellevan.saykit.utils.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ImpressionLogManager {
    private final Object _lockObject = new Object();
    private final String _fileName = "saykit_impression_log.txt";

    static ImpressionLogManager instance;
    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static ImpressionLogManager getInstance() {
        if (instance == null)
            instance = new ImpressionLogManager();
        return instance;
    }


    /**
     * Holds the impression list, the names already sent and the first-start time, and is replaced
     * as a whole each time the file is read.
     */
    public ImpressionData impressionData = new ImpressionData();

    /**
     * With no file yet, stamps the first-start time and writes the file so that later runs load
     * it; otherwise the saved data replaces the in-memory object.
     */
    public void Init() {
        if (!FileSystemService.getInstance().FileExist(_fileName)) {
            if (impressionData == null)
                impressionData = new ImpressionData();

            // Save time first install game
            impressionData.FirstStartTimestamp = Utils.getCurrentTimestamp();
            SaveImpressionData();
        } else {
            ReadAllImpressions();
        }
    }

    public void CheckImpressionStates() {
        // Reloading first makes the sent-name check below use what is on disk.
        ReadAllImpressions();

        try {
            // A comma-separated list of event names; if any part of the config chain is null, the
            // exception is caught and logged below.
            String serverEvents = RemoteConfigManager.config.ads_settings.ping_events;

            if (serverEvents != null) {
                // Names are compared exactly with no trimming, so a space after a comma becomes
                // part of the next name.
                String[] arrServerEvents = serverEvents.split(",");

                ArrayList<String> generatedStates = GenerateStates();

                // A name is sent only if the server lists it and it is not in AnalyzedEvents;
                // adding it to that list afterward stops it from being sent again on later calls.
                for (String state : generatedStates) {
                    boolean existEvent = false;

                    for (int i=0; i<arrServerEvents.length; i++) {
                        if (arrServerEvents[i].equals(state)) {
                            existEvent = true;
                            break;
                        }
                    }

                    if (existEvent) {
                        boolean isAnalyzed = false;

                        for (int i=0; i<impressionData.AnalyzedEvents.size(); i++) {
                            if (impressionData.AnalyzedEvents.get(i).equals(state)) {
                                isAnalyzed = true;
                                break;
                            }
                        }

                        if (!isAnalyzed) {
                            // Send Firebase Event
                            AnalyticsEvent.trackFirebaseEvent(state, "");

                            // Send Facebook Event
                            AnalyticsEvent.trackFacebookEvent(state, "");

                            // Send SayKit Event
                            AnalyticsEvent.trackEvent(state);

                            // Update and save status send event
                            impressionData.AnalyzedEvents.add(state);
                        }
                    }
                }

                // Saves even when nothing new was sent, which persists any first-start time that
                // GenerateStates filled in.
                SaveImpressionData();

            } else
                SayKitLog.Log("i", "SayKit", "ImpressionLogManager. Server events not found");

        } catch (Exception e) {
            SayKitLog.Log("e", "SayKit", e.getMessage());
        }
    }

    /**
     * Builds "imp_d<day>_<n>" for n from 1 to the weighted count, and "ltv_d<day>_<n>" for each
     * 1000 CPM units. For example, the last impression 36 hours after first start, one "r" plus
     * two others, and a CPM sum of 2500 give imp_d2_1 to imp_d2_4, then ltv_d2_1 and ltv_d2_2.
     */
    private ArrayList<String> GenerateStates() {
        ArrayList<String> result = new ArrayList<String>();
        int impressionCount = 0;
        int ltvCount = 0;
        int cpm = 0;
        int startTimestamp = 0;
        int lastTimestamp = 0;
        int dayNumber = 0;

        for (ImpressionObject impression : impressionData.Data) {
            // An impression of type "r" counts twice. For example, one "r" and two others give
            // a count of 4.
            if ("r".equals(impression.Type))
                impressionCount += 2;
            else
                impressionCount++;

            // Impressions stored with CPM -1 lower this sum.
            cpm += impression.CPM;

            if (lastTimestamp < impression.Timestamp)
                lastTimestamp = impression.Timestamp;

            // Zero means not yet set, so the first impression sets it and later ones keep the
            // earliest.
            if (startTimestamp > impression.Timestamp || startTimestamp == 0)
                startTimestamp = impression.Timestamp;
        }

        // With no recorded first start, one second before the earliest impression is used so that
        // the difference is positive; a single impression then falls on day 1.
        if (impressionData.FirstStartTimestamp == 0)
            impressionData.FirstStartTimestamp = startTimestamp - 1;

        // Days since first start are rounded up: exactly 24 hours gives 1, 24 hours plus one
        // second gives 2, and zero gives 0.
        double diff = (lastTimestamp - impressionData.FirstStartTimestamp) / 3600.0 / 24.0;
        dayNumber = (int) Math.floor(diff);
        if (diff - dayNumber > 0)
            dayNumber++;

        for (int i = 1; i <= impressionCount; i++) {
            result.add("imp_d" + dayNumber + "_" + String.valueOf(i));
        }

        // CPM units per one LTV step
        final int CPM_PER_LTV_STEP = 1000;

        // A negative CPM sum gives a negative count, so no ltv names are added.
        ltvCount = (int) Math.floor((double) cpm / CPM_PER_LTV_STEP);
        for (int i = 1; i <= ltvCount; i++) {
            result.add("ltv_d" + dayNumber + "_" + String.valueOf(i));
        }

        return result;
    }

    /**
     * When jsonValue is null, the impression keeps the CPM it came with; JSON that parses to null
     * sets the CPM to -1.
     */
    public void SaveNewImpression(ImpressionObject impressionObject, String jsonValue) {
        try {
            if (jsonValue != null) {

                MoPubImpressionObject moPubImpression = new Gson().fromJson(jsonValue, MoPubImpressionObject.class);
                if (moPubImpression != null)
                    impressionObject.CPM = moPubImpression.cpm;
                else
                    impressionObject.CPM = -1;

                if (impressionObject.CPM > 0) {
                    // Divides by 1000 and then by 100, so a CPM of 250 reports 0.0025.
                    float earnings = impressionObject.CPM / 1000.0f / 100.0f;

                    AnalyticsEvent.trackFirebaseEventWithValue("ads_earnings", earnings);

                    Bundle params = new Bundle();
                    params.putString("extra", "ads_earnings");
                    params.putFloat("ads_earnings", earnings);

                    AnalyticsEvent.trackFullFacebookEvent("Donate", earnings, params);
                }
            }

            // The impression is stored even when no CPM could be read; the state check then
            // reloads the file that was just written.
            impressionData.Data.add(impressionObject);
            SaveImpressionData();
            CheckImpressionStates();
        } catch (Exception e) {
            SayKitLog.Log("e", "SayKit", e.getMessage());
        }
    }

    /**
     * Errors are logged, not thrown, so the caller carries on with unsaved data.
     */
    private void SaveImpressionData() {
        try {
            synchronized (_lockObject) {
                Gson gson = new Gson();
                String json = gson.toJson(impressionData);
                FileSystemService.getInstance().SaveDataToFile(_fileName, json);
            }
        } catch (Exception e) {
            SayKitLog.Log("e", "SayKit", e.getMessage());
        }
    }

    public void ReadAllImpressions() {
        try {
            synchronized (_lockObject) {
                String data = FileSystemService.getInstance().GetDataFromFile(_fileName);

                // An empty result keeps the in-memory data as it is.
                if (!data.equals("")) {
                    Gson gson = new Gson();
                    impressionData = gson.fromJson(data, impressionData.getClass());

                    SayKitLog.Log("i", "SayKit", "SPImpressionManager: " + data);
                }

                // If parsing yields null, a fresh object replaces it so that callers can use its
                // lists.
                if (impressionData == null)
                    impressionData = new ImpressionData();
            }
        } catch (Exception e) {
            SayKitLog.Log("e", "SayKit", e.getMessage());
        }
    }
}
