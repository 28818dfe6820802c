package app.todo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The local store of todos and labels, per account. cid is a row's local id, sid its server id (0 until
 * synced), doType its sync state: 0 synced, 1 added here, 2 changed here (a todo also when unbound from a
 * deleted label), 3 deleted here and waiting for the server. A todo names its label by name (lable) and
 * server id (lableId).
 */
public class TodoDao extends SQLiteOpenHelper {

    static TodoDao instance;
    private static final Gson GSON = new Gson();

    private TodoDao(Context context) {
        super(context, "todo.db", null, 1);
    }

    public static synchronized TodoDao getInstance(Context context) {
        if (instance == null) {
            instance = new TodoDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE todo (cid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER NOT NULL DEFAULT 0,"
                + " account TEXT, title TEXT, donestate INTEGER NOT NULL DEFAULT 0, lable TEXT,"
                + " lableId INTEGER NOT NULL DEFAULT 0, orderposition INTEGER NOT NULL DEFAULT 0,"
                + " doType INTEGER NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE label (cid INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER NOT NULL DEFAULT 0,"
                + " account TEXT, labelname TEXT, doType INTEGER NOT NULL DEFAULT 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A bean's fields as a row's columns, cid left out.
     */
    static ContentValues values(Object bean) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(bean).getAsJsonObject().entrySet()) {
            values.put(field.getKey(), field.getValue().getAsString());
        }
        values.remove("cid");
        return values;
    }

    private <T> List<T> rows(Class<T> type, String table, String where, String... args) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(table, null, where, args, null, null, "cid")) {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.addProperty(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(GSON.fromJson(row, type));
            }
        }
        return list;
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private void set(String table, String column, Object value, String where, String... args) {
        ContentValues values = new ContentValues();
        values.put(column, String.valueOf(value));
        getWritableDatabase().update(table, values, where, args);
    }

    public List<ScheduleInfo> getTodos(String account) {
        return rows(ScheduleInfo.class, "todo", "account=?", account);
    }

    public List<ScheduleLabelInfo> getLabels(String account) {
        return rows(ScheduleLabelInfo.class, "label", "account=?", account);
    }

    public List<ScheduleInfo> getUnsyncedTodos(String account) {
        return rows(ScheduleInfo.class, "todo", "account=? AND doType<>0", account);
    }

    public List<ScheduleLabelInfo> getUnsyncedLabels(String account) {
        return rows(ScheduleLabelInfo.class, "label", "account=? AND doType<>0", account);
    }

    public List<ScheduleInfo> getTodosByLabel(String labelName, String account) {
        return rows(ScheduleInfo.class, "todo", "lable=? AND account=?", labelName, account);
    }

    public ScheduleInfo getTodoBySid(int sid) {
        return first(rows(ScheduleInfo.class, "todo", "sid=?", "" + sid));
    }

    public boolean existsTodo(int sid) {
        return getTodoBySid(sid) != null;
    }

    /**
     * The todo's doType, -1 when there is no such todo.
     */
    public int getTodoDoType(int cid) {
        ScheduleInfo todo = first(rows(ScheduleInfo.class, "todo", "cid=?", "" + cid));
        return todo == null ? -1 : todo.getDoType();
    }

    public void updateTodoSid(int cid, int sid) {
        set("todo", "sid", sid, "cid=?", "" + cid);
    }

    public void updateTodoDoType(int cid, int doType) {
        set("todo", "doType", doType, "cid=?", "" + cid);
    }

    public void updateTodoLabel(int cid, int labelId, String labelName) {
        set("todo", "lableId", labelId, "cid=?", "" + cid);
        set("todo", "lable", labelName, "cid=?", "" + cid);
    }

    /**
     * Points the account's todos of the named label at its server id.
     */
    public void updateTodoLabelIds(String labelName, int labelSid, String account) {
        set("todo", "lableId", labelSid, "lable=? AND account=?", labelName, account);
    }

    public void deleteTodo(int cid) {
        getWritableDatabase().delete("todo", "cid=?", new String[]{"" + cid});
    }

    /**
     * After a push: the account's todos deleted here are removed; the reply has marked the pushed ones synced.
     */
    public void finishTodoPush(String account) {
        finishPush("todo", account);
    }

    private void finishPush(String table, String account) {
        getWritableDatabase().delete(table, "account=? AND doType=3", new String[]{account});
    }

    public ScheduleLabelInfo getLabel(String labelName, String account) {
        return first(rows(ScheduleLabelInfo.class, "label", "labelname=? AND account=?", labelName, account));
    }

    public boolean existsLabel(String account, String labelName) {
        return getLabel(labelName, account) != null;
    }

    /**
     * Stores a label as added here (doType 1) and returns its new cid.
     */
    public int insertLabel(ScheduleLabelInfo label) {
        ContentValues values = values(label);
        values.put("doType", 1);
        return (int) getWritableDatabase().insert("label", null, values);
    }

    /**
     * 0 while the label still has todos, 1 when it has none.
     */
    public int getLabelTodoState(int labelCid) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM todo t JOIN label l"
                + " ON t.lable = l.labelname AND t.account = l.account WHERE l.cid=?", new String[]{"" + labelCid})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0 ? 0 : 1;
        }
    }

    public void updateLabelSid(int cid, int sid) {
        set("label", "sid", sid, "cid=?", "" + cid);
    }

    public void updateLabelDoType(int cid, int doType) {
        set("label", "doType", doType, "cid=?", "" + cid);
    }

    public void updateLabelSidByName(String labelName, String account, int sid) {
        set("label", "sid", sid, "labelname=? AND account=?", labelName, account);
    }

    public void updateLabelDoTypeByName(String labelName, String account, int doType) {
        set("label", "doType", doType, "labelname=? AND account=?", labelName, account);
    }

    public void deleteLabel(int cid) {
        getWritableDatabase().delete("label", "cid=?", new String[]{"" + cid});
    }

    /**
     * Removes a label the server deleted, and unbinds the account's todos from it.
     */
    public void removeLabel(ScheduleLabelInfo label, String account) {
        deleteLabel(label.getCid());
        set("todo", "lableId", 0, "lable=? AND account=?", label.getLabelname(), account);
        set("todo", "lable", "", "lable=? AND account=?", label.getLabelname(), account);
    }

    /**
     * After a push: the account's labels deleted here are removed; the reply has marked the pushed ones synced.
     */
    public void finishLabelPush(String account) {
        finishPush("label", account);
    }
}
