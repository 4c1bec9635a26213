/*
 * Persists settings as JSON in saykit.json through a StorageData object. init creates defaults and
 * then overwrites them from the file. The accessors read and write StorageData directly, while the
 * two public flags are copied from it on load and back into it on save. Setters change memory
 * only, so save() must be called to persist them. Every accessor fails with a NullPointerException
 * before init, because _storageData is null until then.
 */
package by.pellevan.saykit.managers;

import android.util.Log;

import by.pellevan.saykit.migrants.SayKitLog;
import by.pellevan.saykit.models.StorageData;
import by.pellevan.saykit.services.FileSystemService;

import com.google.gson.Gson;

import java.util.HashMap;

public class StorageManager {
    static StorageManager instance;
    public static StorageManager getInstance() {
        if (instance == null)
            instance = new StorageManager();
        return instance;
    }

    private StorageData _storageData;
    private String filePath = "saykit.json";
    /**
     * Kept in StorageData: save() writes them and init() loads them.
     */
    public boolean rateAppPopupWasShowed;
    public boolean consetWasGranted;

    public void init() {
        _storageData = new StorageData();
        InitDataFromFile();
    }

    public boolean isPremium() {
        return _storageData.isPremium;
    }

    public void updatePremium(boolean isPremium) {
        _storageData.isPremium = isPremium;
    }

    public String idfv() {
        return _storageData.idfv;
    }

    public void setIDFV(String idfv) {
        _storageData.idfv = idfv;
    }

    /**
     * Returns the stored map itself, so changes to it are written by the next save.
     */
    public HashMap<String, Integer> adsGroupPeriodEnds() {
        return _storageData.adsGroupPeriodEnds;
    }

    public void setAdsGroupPeriodEnds(HashMap<String, Integer> adsGroupPeriodEnds) {
        _storageData.adsGroupPeriodEnds = adsGroupPeriodEnds;
    }

    public HashMap<String, Integer> adsGroupPeriodImpressions() {
        return _storageData.adsGroupPeriodImpressions;
    }

    public void setAdsGroupPeriodImpressions(HashMap<String, Integer> adsGroupPeriodImpressions) {
        _storageData.adsGroupPeriodImpressions = adsGroupPeriodImpressions;
    }

    /**
     * An empty file keeps the defaults and leaves both flags false; a parse error is logged and
     * the defaults stay.
     */
    private void InitDataFromFile() {
        try {
            String jsonObjAsString = FileSystemService.getInstance().GetDataFromFile(filePath);

            if (!jsonObjAsString.equals("")) {
                _storageData = new Gson().fromJson(jsonObjAsString, _storageData.getClass());
                rateAppPopupWasShowed = _storageData.rateAppPopupWasShowed;
                consetWasGranted = _storageData.consetWasGranted;
                SayKitLog.Log("i", "SayKit", "Loaded SayKit storage config " + jsonObjAsString);
            }
        } catch (Exception e){
            Log.e("SayKit", "SayKit storage init exception: " + e.getMessage());
        }
    }

    public void save() {
        // The public flags are copied in first so that direct changes to them are saved;
        // serialization sits outside the try, so its errors reach the caller.
        _storageData.rateAppPopupWasShowed = rateAppPopupWasShowed;
        _storageData.consetWasGranted = consetWasGranted;
        String json = new Gson().toJson(_storageData);

        try {
            SayKitLog.Log("i", "SayKit",
                    "Saving SayKit storage config " + json + " to " + filePath);

            FileSystemService.getInstance().SaveDataToFile(filePath, json);
        } catch (Exception e){
            Log.e("SayKit", "SayKit storage save exception: " + e.getMessage());
        }
    }
}
