package app.todo.sync;

/**
 * Hears the server id of a label once the server has added it.
 */
public interface LabelIdListener {

    void onLabelAdded(int labelId);
}
