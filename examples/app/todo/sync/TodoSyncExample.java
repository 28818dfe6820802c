package app.todo.sync;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.network.api.TodoApiService;
import app.util.PreferenceUtil;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleServerResult;

import example.service.todo.TodoServer;

import java.util.function.BooleanSupplier;

import lib.json.JsonParser;
import lib.net.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Syncs an account's todos and labels with the stand-in todo server, the way the app calls TodoSync, and
 * prints the local rows (doType 0 synced, 1 added, 2 changed, 3 deleted here) and the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoSyncExample {

    private static final String ME = "ann";
    private final Context context = RuntimeEnvironment.getApplication();
    private final TodoDao dao = TodoDao.getInstance(context);
    private final ScheduleStore store = ScheduleStore.getInstance(context);
    /**
     * A one-element array lets the anonymous callback set the flag; step 8 waits on it.
     */
    private final boolean[] pulled = {false};
    private final SyncCallback callback = new SyncCallback() {
        @Override
        public void onSuccess() {
            pulled[0] = true;
        }

        @Override
        public void onFailure() {
            System.out.println("sync failed");
        }
    };

    @Test
    public void run() throws Exception {
        TodoServer server = new TodoServer();
        System.setProperty("host.todo.service.example", server.url());

        int milk = todo("Buy milk", "");
        TodoSync.addTodo(context, row(milk));
        // A synced row returns to doType 0, so waiting on that shows the add has completed.
        await(() -> row(milk).getDoType() == 0);
        show("1. addTodo");

        ScheduleInfo changed = row(milk);
        changed.setTitle("Buy oat milk");
        store.updateTodo(changed);
        // Marking the row changed (doType 2) before updateTodo leaves it as a local edit would;
        // the wait then watches it go back to 0.
        dao.updateTodoDoType(milk, 2);
        TodoSync.updateTodo(context, changed);
        await(() -> row(milk).getDoType() == 0);
        int draft = todo("Draft", "");
        // Draft was never sent, so there is nothing to wait for; show reveals what deleteTodo did
        // locally.
        TodoSync.deleteTodo(context, row(draft));
        int call = todo("Call Bob", "");
        TodoSync.addTodo(context, row(call));
        await(() -> row(call).getDoType() == 0);
        TodoSync.deleteTodo(context, row(call));
        await(() -> row(call) == null);
        show("2. updateTodo 'Buy oat milk', 3. deleteTodo 'Draft' (never synced) and 'Call Bob' (synced)");

        int work = label("Work");
        // The listener prints the id handed back for the new label.
        TodoSync.addLabel(context, dao.getLabel("Work", ME), id -> System.out.println("listener heard label id " + id));
        await(() -> dao.getLabel("Work", ME).getDoType() == 0);
        int report = todo("Write report", "Work");
        TodoSync.addTodo(context, row(report));
        await(() -> row(report).getDoType() == 0);
        show("4. addLabel 'Work', a todo on it");

        TodoSync.deleteLabel(context, dao.getLabel("Work", ME));
        await(() -> dao.getLabel("Work", ME) == null);
        label("Home");
        TodoSync.pushLabels(context, ME, callback);
        await(() -> dao.getLabel("Home", ME).getDoType() == 0);
        int sweep = todo("Sweep", "Home");
        TodoSync.pushTodos(context, ME, callback);
        await(() -> row(sweep).getDoType() == 0);
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device look offline for this deleteLabel only; the saved
        // info is restored right after.
        shadowOf(network).setActiveNetworkInfo(null);
        TodoSync.deleteLabel(context, dao.getLabel("Home", ME));
        shadowOf(network).setActiveNetworkInfo(online);
        show("5. deleteLabel 'Work' online, then 'Home' offline");

        label("Errands");
        todo("Post letter", "Errands");
        TodoSync.pushLabels(context, ME, callback);
        await(() -> dao.getUnsyncedLabels(ME).isEmpty());
        TodoSync.pushTodos(context, ME, callback);
        await(() -> dao.getUnsyncedTodos(ME).isEmpty());
        show("6. pushLabels, 7. pushTodos");

        String answer = ApiClient.getRetrofit("https://todo.service.example/").create(TodoApiService.class)
                .pullData("https://todo.service.example/interface/synchrodata/pulldata?modifyTime=0&account=" + ME)
                .execute().body();
        ScheduleServerResult result = JsonParser.fromJson(answer, ScheduleServerResult.class);
        System.out.println("server holds (pulldata result " + result.getResult() + ", contents left out): "
                + result.getData().replaceAll("\"content\":\"(\\\\.|[^\"\\\\])*\",", ""));
        dao.getTodos(ME).forEach(t -> dao.deleteTodo(t.getCid()));
        dao.getLabels(ME).forEach(l -> dao.deleteLabel(l.getCid()));
        PreferenceUtil.putString(context, ME + "-SchedulePullFlag", "0");
        // The flag is cleared so the wait below ends only on this pull's onSuccess.
        pulled[0] = false;
        TodoSync.pullSyncData(context, ME, callback);
        await(() -> pulled[0]);
        show("8. pullSyncData into an emptied store (pull time kept: "
                + PreferenceUtil.getString(context, ME + "-SchedulePullFlag", "") + ")");
        server.stop();
    }

    private int todo(String title, String label) {
        ScheduleInfo info = new ScheduleInfo();
        info.setAccount(ME);
        info.setTitle(title);
        info.setLable(label);
        return store.insertTodo(context, info).getCid();
    }

    private int label(String name) {
        ScheduleLabelInfo label = new ScheduleLabelInfo();
        label.setAccount(ME);
        label.setLabelname(name);
        return dao.insertLabel(label);
    }

    private ScheduleInfo row(int cid) {
        return dao.getTodos(ME).stream().filter(t -> t.getCid() == cid).findFirst().orElse(null);
    }

    /**
     * Runs up to 500 rounds of a 10 ms sleep plus a main-looper idle, about 5 s. It returns
     * quietly on timeout, so the next show just prints whatever state was reached.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void show(String step) {
        System.out.println(step);
        for (ScheduleLabelInfo l : dao.getLabels(ME)) {
            System.out.printf("  label cid=%d sid=%d doType=%d %s%n", l.getCid(), l.getSid(), l.getDoType(), l.getLabelname());
        }
        for (ScheduleInfo t : dao.getTodos(ME)) {
            System.out.printf("  todo  cid=%d sid=%d doType=%d %s [%s]%n", t.getCid(), t.getSid(), t.getDoType(), t.getTitle(), t.getLable());
        }
    }
}
