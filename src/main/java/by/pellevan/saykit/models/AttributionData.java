/*
 * Holds an attribution value and its token, both empty strings by default.
 */
package by.pellevan.saykit.models;

public class AttributionData {
    public String Attribution = "";
    public String AttributionToken = "";
}
