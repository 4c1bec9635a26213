/*
 * Declares a single no-argument callback that is notified of SayKit initialization.
 */
package by.pellevan.saykit.listeners;

public interface ISayKitInitListener {
    void onSayKitInitialized();
}
