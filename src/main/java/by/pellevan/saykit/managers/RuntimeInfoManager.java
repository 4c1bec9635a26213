/*
 * Fills the static runtimeInfo with app version, device model, OS version, language and device
 * identifiers, which RemoteConfigManager puts into its request URL. StorageManager must be
 * initialized first, because the device id is read from and saved to its data.
 */
package by.pellevan.saykit.managers;

import by.pellevan.saykit.models.RuntimeInfo;
import by.pellevan.saykit.utils.ClientProperties;
import by.pellevan.saykit.utils.Device;

import java.util.Locale;

public class RuntimeInfoManager {
    public static RuntimeInfo runtimeInfo = new RuntimeInfo();
    public static boolean initialized = false;

    public static void initRoutine() {
        runtimeInfo.version = ClientProperties.getAppVersion();
        runtimeInfo.deviceModel = Device.getModel();
        runtimeInfo.deviceOs = Device.getOsVersion();
        runtimeInfo.language = getLanguage();
        // The stored id is reused, and only when it is empty is the Android ID taken and saved, so
        // the value stays the same across runs.
        runtimeInfo.idfv = StorageManager.getInstance().idfv();

        if (StorageManager.getInstance().idfv().equals("")) {
            runtimeInfo.idfv = Device.getAndroidId();
            StorageManager.getInstance().setIDFV(runtimeInfo.idfv);
            StorageManager.getInstance().save();
        }
        runtimeInfo.idfa = Device.getAdvertisingTrackingId();

        initialized = true;
    }

    static String getLanguage() {
        // Returns the language name as shown in the default locale, such as "English", not a
        // language code.
        Locale locale = Locale.getDefault();
        return locale.getDisplayLanguage();
    }
}
