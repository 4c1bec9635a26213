/*
 * Version, device identifiers, OS, model and language, held as strings that are each empty by
 * default.
 */
package by.pellevan.saykit.models;

public class RuntimeInfo {
    public String version = "";
    public String idfa = "";
    public String idfv = "";
    public String deviceOs = "";
    public String deviceModel = "";
    public String language = "";
}
