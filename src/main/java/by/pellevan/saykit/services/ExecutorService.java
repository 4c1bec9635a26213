/*
 * Lazily creates one wrapper around a cached thread pool and passes every task straight to it.
 */
package by.pellevan.saykit.services;

import java.util.concurrent.Executors;

/**
 * Runs SayKit's background work. Some tasks never return (init, the ad fetch routine, the FPS
 * routine), so a task that finds no idle thread gets a thread of its own.
 */
public class ExecutorService {
    private static ExecutorService instance = null;

    /**
     * A cached pool reuses idle threads, creates new ones with no upper limit, and lets threads
     * idle for sixty seconds end.
     */
    private final java.util.concurrent.ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getInstance() {
        if (instance == null) {
            instance = new ExecutorService();
        }
        return instance;
    }

    public void ExecuteTask(Runnable task) {
        executor.execute(task);
    }
}
