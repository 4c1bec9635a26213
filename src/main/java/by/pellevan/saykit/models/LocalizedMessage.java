/*
 * Holds candidate texts for one message code, plus a flag that RemoteConfig sets when English
 * fallback was used.
 */
package by.pellevan.saykit.models;

import java.util.ArrayList;

public class LocalizedMessage {
    public ArrayList<String> messages = new ArrayList<>();
    public boolean defaultValue;
}
