/*
 * Pairs a background ExecutorService with a main-thread Handler: execute runs work off the main
 * thread and postToMain delivers callbacks on it. Once the executor is shut down it cannot run
 * more tasks, so callers check isActive and build a new runner.
 */
package face.detect;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

    private ExecutorService executor;

    private Handler mainHandler;

    public TaskRunner() {
        this(Executors.newSingleThreadExecutor());
    }

    public TaskRunner(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void postToMain(Runnable runnable) {
        // The Handler is created on the first post and is bound to the main looper whatever thread
        // calls.
        if (mainHandler == null) {
            synchronized(TaskRunner.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        mainHandler.post(runnable);
    }

    public void shutdown() {
        shutdownExecutor();
        cancelMainCallbacks();
    }

    public synchronized boolean isActive() {
        return executor != null && !executor.isShutdown();
    }

    public void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts running tasks; FaceCollector's frame loop relies on this to
            // stop.
            executor.shutdownNow();
        }
    }

    public void cancelMainCallbacks() {
        if (mainHandler != null) {
            // A null token removes every pending post and message for this handler.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
