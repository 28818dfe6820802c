package app.todo.sync;

/**
 * The outcome of a sync call, heard on the main thread.
 */
public interface SyncCallback {

    void onSuccess();

    void onFailure();
}
