/*
 * Groups recorded impression objects, the names of analyzed events and a first-start timestamp.
 */
package by.pellevan.saykit.models;

import java.util.ArrayList;

public class ImpressionData {
    public ArrayList<ImpressionObject> Data = new ArrayList<>();
    public ArrayList<String> AnalyzedEvents = new ArrayList<>();
    public int FirstStartTimestamp;
}
