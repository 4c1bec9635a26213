/*
 * Runtime values: every int starts at zero except status, which starts at one.
 */
package by.pellevan.saykit.models;

public class RemoteConfigRuntime {
    public int timestamp = 0;
    public int segment = 0;
    public int debug = 0;
    public int status = 1;
    public int gdpr_applicable = 0;
}
