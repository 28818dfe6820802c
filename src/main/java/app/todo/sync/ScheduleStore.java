package app.todo.sync;

import android.content.ContentValues;
import android.content.Context;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

/**
 * The app's local todo store, over {@link TodoDao}.
 */
public class ScheduleStore {

    private final TodoDao dao;

    private ScheduleStore(TodoDao dao) {
        this.dao = dao;
    }

    public static ScheduleStore getInstance(Context context) {
        return new ScheduleStore(TodoDao.getInstance(context));
    }

    /**
     * Stores a new todo as added here (doType 1) and returns it with its new cid.
     */
    public ScheduleInfo insertTodo(Context context, ScheduleInfo info) {
        ContentValues values = TodoDao.values(info);
        values.put("doType", 1);
        info.setCid((int) dao.getWritableDatabase().insert("todo", null, values));
        return info;
    }

    /**
     * Rewrites the todo's row (by its cid) with the info; the row's sync state stays as it is.
     */
    public void updateTodo(ScheduleInfo info) {
        ContentValues values = TodoDao.values(info);
        values.remove("doType");
        dao.getWritableDatabase().update("todo", values, "cid=?", new String[]{"" + info.getCid()});
    }

    public void deleteTodo(Context context, ScheduleInfo info) {
        TodoDao.getInstance(context).deleteTodo(info.getCid());
    }
}
