/*
 * One impression, with a type and timestamp set on construction and a CPM left at zero.
 */
package by.pellevan.saykit.models;

public class ImpressionObject {
    public String Type;
    public int Timestamp;
    public int CPM;

    public ImpressionObject(String type, int timestamp) {
        Type = type;
        Timestamp = timestamp;
    }
}
