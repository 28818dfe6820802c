package app.todo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.util.PreferenceUtil;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;

import com.sun.net.httpserver.HttpServer;

import example.service.todo.TodoServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodoSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private TodoServer server;
    private TodoDao dao;
    /**
     * Counted by the SyncCallback that pushes and pulls report to; the tests wait on these counts.
     */
    private int successes;
    private int failures;
    private final SyncCallback callback = new SyncCallback() {
        @Override
        public void onSuccess() {
            successes++;
        }

        @Override
        public void onFailure() {
            failures++;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new TodoServer();
        System.setProperty("host.todo.service.example", server.url());
        dao = TodoDao.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
        dao.close();
        // The static instance is cleared after closing, so no later test gets the closed DAO back
        // from this field.
        TodoDao.instance = null;
    }

    /**
     * Polls up to 1000 rounds of 10 ms, about ten seconds, running main-looper work between
     * checks; a condition still false at the end fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private ScheduleInfo row(int cid) {
        return dao.getTodos("ann").stream().filter(t -> t.getCid() == cid).findFirst().orElse(null);
    }

    private ScheduleInfo todo(String title, String label) {
        ScheduleInfo info = new ScheduleInfo();
        info.setAccount("ann");
        info.setTitle(title);
        info.setLable(label);
        // Stored locally through ScheduleStore only, without being sent; the returned info carries
        // the new local cid.
        return ScheduleStore.getInstance(context).insertTodo(context, info);
    }

    private ScheduleInfo syncedTodo(String title, String label) throws InterruptedException {
        int cid = todo(title, label).getCid();
        // The row is read back from the DAO first, so addTodo gets the stored fields; doType 0
        // shows the reply has been applied.
        TodoSync.addTodo(context, row(cid));
        await(() -> row(cid).getDoType() == 0);
        return row(cid);
    }

    private ScheduleLabelInfo label(String name, boolean synced) throws InterruptedException {
        ScheduleLabelInfo label = new ScheduleLabelInfo();
        label.setAccount("ann");
        label.setLabelname(name);
        dao.insertLabel(label);
        if (synced) {
            // With synced false the label stays local, as a new unsynced row.
            TodoSync.addLabel(context, dao.getLabel(name, "ann"), id -> { });
            await(() -> dao.getLabel(name, "ann").getDoType() == 0);
        }
        return dao.getLabel(name, "ann");
    }

    private void pull(String account) throws InterruptedException {
        int before = successes + failures;
        TodoSync.pullSyncData(context, account, callback);
        // Waits for either counter to pass its earlier sum, so a failed pull also ends the wait.
        await(() -> successes + failures > before);
    }

    /** Empties the local store and pulls all from the start, to see what the server holds. */
    private List<ScheduleInfo> serverTodos() throws InterruptedException {
        dao.getTodos("ann").forEach(t -> dao.deleteTodo(t.getCid()));
        // Labels are wiped as well, so the pull restores the server's labels, which
        // pushLabelsSendsNewAndDeletedLabels counts afterwards.
        dao.getLabels("ann").forEach(l -> dao.deleteLabel(l.getCid()));
        // The pull position is kept per account, under the account name followed by
        // -SchedulePullFlag.
        PreferenceUtil.putString(context, "ann-SchedulePullFlag", "0");
        pull("ann");
        return dao.getTodos("ann");
    }

    @Test
    public void addTodoStoresTheServerId() throws Exception {
        ScheduleInfo todo = syncedTodo("Milk", "");
        assertTrue(todo.getSid() > 0);
        assertEquals("Milk", serverTodos().get(0).getTitle());
    }

    @Test
    public void updateTodoReachesTheServer() throws Exception {
        ScheduleInfo todo = syncedTodo("Milk", "");
        todo.setTitle("Oat milk");
        ScheduleStore.getInstance(context).updateTodo(todo);
        // doType 2 marks the row as changed since the last sync.
        dao.updateTodoDoType(todo.getCid(), 2);
        TodoSync.updateTodo(context, todo);
        await(() -> row(todo.getCid()).getDoType() == 0);
        assertEquals("Oat milk", serverTodos().get(0).getTitle());
    }

    @Test
    public void deleteTodoRemovesItHereAndOnTheServer() throws Exception {
        ScheduleInfo todo = syncedTodo("Milk", "");
        TodoSync.deleteTodo(context, todo);
        // Deleting a synced row completes later, so the test waits, unlike the never-synced case
        // in neverSyncedRowsAreDeletedHereAtOnce.
        await(() -> row(todo.getCid()) == null);
        assertTrue(serverTodos().isEmpty());
    }

    @Test
    public void addLabelStoresItsServerIdAndTellsTheListener() throws Exception {
        int[] heard = {0};
        // The label starts unsynced; the listener receives the server id, which then becomes its
        // sid, with doType 0.
        TodoSync.addLabel(context, label("Work", false), id -> heard[0] = id);
        await(() -> heard[0] != 0);
        assertEquals(heard[0], dao.getLabel("Work", "ann").getSid());
        assertEquals(0, dao.getLabel("Work", "ann").getDoType());
    }

    @Test
    public void deleteLabelOnlineUnbindsItsTodosAndRemovesIt() throws Exception {
        ScheduleLabelInfo label = label("Work", true);
        ScheduleInfo todo = syncedTodo("Report", "Work");
        // Returns false here, where the deletion goes to the server and finishes later; it returns
        // true where the deletion is done or marked locally, as in the never-synced and offline
        // tests.
        assertFalse(TodoSync.deleteLabel(context, label));
        await(() -> dao.getLabel("Work", "ann") == null);
        assertEquals("", row(todo.getCid()).getLable());
        assertEquals("", serverTodos().get(0).getLable());
        assertTrue(dao.getLabels("ann").isEmpty());
    }

    @Test
    public void pushLabelsSendsNewAndDeletedLabels() throws Exception {
        ScheduleInfo todo = syncedTodo("Sweep", "Home");
        label("Home", false);
        dao.updateLabelDoType(label("Old", true).getCid(), 3);
        TodoSync.pushLabels(context, "ann", callback);
        await(() -> successes == 1);
        ScheduleLabelInfo home = dao.getLabel("Home", "ann");
        assertEquals(0, home.getDoType());
        assertEquals(home.getSid(), row(todo.getCid()).getLableId());
        assertNull(dao.getLabel("Old", "ann"));
        serverTodos();
        // After a full pull only Home is on the server, still with the same sid, so Old was
        // deleted there too.
        assertEquals(1, dao.getLabels("ann").size());
        assertEquals(home.getSid(), dao.getLabel("Home", "ann").getSid());
    }

    @Test
    public void pushTodosSendsNewChangedAndDeletedTodos() throws Exception {
        // One push must handle three cases: a never-synced row (1), a changed one (2) and a
        // deleted one (3).
        ScheduleInfo added = todo("New", "");
        ScheduleInfo changed = syncedTodo("Old title", "");
        ScheduleInfo gone = syncedTodo("Gone", "");
        changed.setTitle("New title");
        ScheduleStore.getInstance(context).updateTodo(changed);
        dao.updateTodoDoType(changed.getCid(), 2);
        dao.updateTodoDoType(gone.getCid(), 3);
        TodoSync.pushTodos(context, "ann", callback);
        await(() -> successes == 1);
        assertTrue(dao.getUnsyncedTodos("ann").isEmpty());
        // With nothing left to push, the callback has already fired before pushTodos returns,
        // since the count is checked without waiting.
        TodoSync.pushTodos(context, "ann", callback); // nothing left to push
        assertEquals(2, successes);
        assertTrue(row(added.getCid()).getSid() > 0);
        assertNull(row(gone.getCid()));
        List<ScheduleInfo> onServer = serverTodos();
        assertEquals(2, onServer.size());
        assertEquals("New title", onServer.get(0).getTitle());
        assertEquals("New", onServer.get(1).getTitle());
    }

    @Test
    public void rowsStoredWhileAPushIsOnItsWayStayUnsynced() throws Exception {
        ScheduleInfo sent = todo("Sent", "");
        label("Sent", false);
        SQLiteDatabase db = dao.getWritableDatabase();
        db.beginTransaction(); // holds the replies' writes until the late rows are stored
        TodoSync.pushTodos(context, "ann", callback);
        TodoSync.pushLabels(context, "ann", callback);
        // Stored on this thread inside the open transaction, after both pushes began; these rows
        // must still be unsynced (1) once the replies are applied.
        ScheduleInfo late = todo("Late", "");
        label("Late", false);
        db.setTransactionSuccessful();
        db.endTransaction();
        await(() -> successes == 2);
        assertEquals(0, row(sent.getCid()).getDoType());
        assertEquals(1, row(late.getCid()).getDoType());
        assertEquals(1, dao.getLabel("Late", "ann").getDoType());
    }

    @Test
    public void unreadableRepliesChangeNothingAndPushesReportFailure() throws Exception {
        // Port 0 takes any free port; every path answers 200 with the four-byte body busy, a reply
        // the sync cannot read.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("busy".getBytes());
            exchange.close();
        });
        busy.start();
        System.setProperty("host.todo.service.example", "http://127.0.0.1:" + busy.getAddress().getPort());
        ScheduleInfo todo = todo("Milk", "");
        label("Home", false);
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true)); // Retrofit prints what a callback throws
        try {
            // addTodo and updateTodo take no callback, so only the two pushes count failures.
            TodoSync.addTodo(context, todo);
            TodoSync.updateTodo(context, todo);
            TodoSync.pushTodos(context, "ann", callback);
            TodoSync.pushLabels(context, "ann", callback);
            await(() -> failures == 2);
            // The property still points at this stopped server, so the next push fails to connect,
            // making three failures.
            busy.stop(0);
            TodoSync.pushLabels(context, "ann", callback);
            await(() -> failures == 3);
        } finally {
            System.setErr(err);
        }
        // No exception text may reach stderr: unreadable replies must be handled, not thrown from
        // a callback.
        assertFalse(printed.toString(), printed.toString().contains("Exception"));
        assertEquals(0, successes);
        assertEquals(1, row(todo.getCid()).getDoType());
        assertEquals(1, dao.getLabel("Home", "ann").getDoType());
    }

    @Test
    public void pullBringsTheServersRowsAndLaterItsChangesAndDeletions() throws Exception {
        // Milk names Shop before the label is synced. The full pull then returns Milk first,
        // synced, and brings Shop back with a server id.
        ScheduleInfo milk = syncedTodo("Milk", "Shop");
        syncedTodo("Bread", "");
        label("Shop", true);
        List<ScheduleInfo> pulled = serverTodos();
        assertEquals(milk.getSid(), pulled.get(0).getSid());
        assertEquals(0, pulled.get(0).getDoType());
        assertEquals(0, dao.getLabel("Shop", "ann").getDoType());
        assertTrue(dao.getLabel("Shop", "ann").getSid() > 0);
        // The server's copies change and go, as by another device.
        ScheduleInfo changed = pulled.get(0);
        changed.setTitle("Oat milk");
        dao.updateTodoDoType(changed.getCid(), 2);
        // The new title is sent, but here it is not passed to ScheduleStore.updateTodo, unlike in
        // updateTodoReachesTheServer.
        TodoSync.updateTodo(context, changed);
        await(() -> row(changed.getCid()).getDoType() == 0);
        ScheduleInfo gone = pulled.get(1);
        // gone keeps Bread's sid but takes the cid of a fresh marker row. The server then deletes
        // Bread, while the marker row goes here and the Bread row stays for the pull to remove.
        gone.setCid(todo("marker", "").getCid());
        TodoSync.deleteTodo(context, gone);
        await(() -> row(gone.getCid()) == null);
        pull("ann");
        // The pull starts from the position saved by serverTodos; it removes Bread here and brings
        // the changed title, so one row is left.
        assertEquals(1, dao.getTodos("ann").size());
        assertEquals("Oat milk", row(changed.getCid()).getTitle());
    }

    @Test
    public void neverSyncedRowsAreDeletedHereAtOnce() throws Exception {
        ScheduleInfo draft = todo("Draft", "Idea");
        ScheduleInfo kept = todo("Kept", "Idea");
        TodoSync.deleteTodo(context, draft);
        // Gone at once, with no waiting, since this row was never synced.
        assertNull(row(draft.getCid()));
        assertTrue(TodoSync.deleteLabel(context, label("Idea", false)));
        assertNull(dao.getLabel("Idea", "ann"));
        assertEquals("", row(kept.getCid()).getLable());
    }

    @Test
    public void offlineLabelDeletionIsMarkedForTheNextPush() throws Exception {
        ScheduleLabelInfo label = label("Work", true);
        ScheduleInfo todo = syncedTodo("Report", "Work");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(TodoSync.deleteLabel(context, label));
        assertEquals(3, dao.getLabel("Work", "ann").getDoType());
        assertEquals(2, row(todo.getCid()).getDoType());
        assertEquals("", row(todo.getCid()).getLable());
    }

    @Test
    public void pullFailsOnResultZeroAndKeepsItsTimePerAccount() throws Exception {
        // An empty account gets a result-0 reply, which counts as a failure.
        pull("");
        assertEquals(1, failures);
        ScheduleInfo ann = syncedTodo("Ann's", "");
        ScheduleInfo bob = new ScheduleInfo();
        bob.setAccount("bob");
        ScheduleStore.getInstance(context).insertTodo(context, bob);
        TodoSync.addTodo(context, bob);
        await(() -> dao.getUnsyncedTodos("bob").isEmpty());
        // This pull saves a position for ann only. After both rows are deleted here, ann's next
        // pull starts from that position and does not bring Ann's row back. bob has no position
        // yet, so bob pulls everything and gets the row again.
        pull("ann");
        dao.deleteTodo(ann.getCid());
        dao.deleteTodo(bob.getCid());
        pull("ann");
        pull("bob");
        assertNull(row(ann.getCid()));
        assertEquals(1, dao.getTodos("bob").size());
    }
}
