/*
 * Exercises the cloud-disk client against a local storage server. The token steps print what
 * CloudTokenManager holds across login, setToken and logout. A DalneTiaApi service made by
 * ApiClient then creates, lists, renames, moves, uploads, searches and deletes. Most calls return
 * LiveData replies, which await unlocks by observing them and idling the main looper. Upload and
 * CRC use plain Retrofit calls run synchronously with execute. Folder ids from createFolder feed
 * the later calls, so the order matters.
 */
package app.dalnetia.api;

import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import app.common.network.ApiClient;
import app.common.network.ApiResponse;

import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import example.storage.StorageServer;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in storage server, points storage.example at it with the host setting, logs in,
 * and runs the cloud token and the cloud-disk requests the way the app makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskExample {

    @Test
    public void run() throws Exception {
        StorageServer server = new StorageServer();
        // This must be set before the first request is made.
        System.setProperty("host.storage.example", server.address());
        System.out.println("storage.example -> " + server.address());

        // 1. The cloud token.
        CloudTokenManager tokens = CloudTokenManager.getInstance();
        AccountManager.getInstance().login(new Account("1001"));
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        System.out.println("token after login: " + CloudTokenManager.token);
        System.out.println("fetchToken (cached): " + tokens.fetchToken());
        System.out.println("setToken: " + CloudTokenManager.setToken("my-token") + ", fetchToken: " + tokens.fetchToken());
        AccountManager.getInstance().logout();
        System.out.println("after logout: " + CloudTokenManager.token + ", fetchToken asks again: " + tokens.fetchToken());

        // 2. Cloud-disk requests.
        DalneTiaApi api = ApiClient.getInstance().setBaseUrl(DalneTiaApi.BASE_URL).create(DalneTiaApi.class);
        // The residstr of each new folder is its id; docs and photos are passed to the rename,
        // move, upload and delete calls below.
        String docs = await(api.createFolder(puid, "Docs", "")).getData().getData().getResidstr();
        String photos = await(api.createFolder(puid, "Photos", "")).getData().getData().getResidstr();
        print("folders", await(api.listDirs(puid, "", 1, 20, "0")));
        System.out.println("rename: " + await(api.renameFile(puid, "Papers", docs)).getData().getData().getName());
        print("moved", await(api.moveFiles(puid, photos, docs)));

        // This is 16 bytes of UTF-8 text, used both as the uploaded file and as the input to the
        // CRC check.
        byte[] content = "quarterly report".getBytes(StandardCharsets.UTF_8);
        MultipartBody upload = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("puid", puid)
                .addFormDataPart("fldid", photos)
                .addFormDataPart("file", "Report.txt", RequestBody.create(MediaType.get("text/plain"), content))
                .build();
        System.out.println("upload: " + api.uploadFile(upload).execute().body());
        print("in Photos", await(api.listDirAndFiles(puid, photos, 1, 20, 0, "0")));
        CRC32 crc = new CRC32();
        crc.update(content);
        // The CRC-32 is sent as lowercase hex without leading zeros, the form Long.toHexString
        // gives.
        System.out.println("crc status: exist " + api.getCrcStatusCall(puid, Long.toHexString(crc.getValue())).execute().body().isExist());
        print("search 'Rep'", await(api.getFileListByUrl(UrlBuilder.getSearchUrl(puid, "Rep", 20, 1))));
        System.out.println("delete: " + await(api.deleteFiles(puid, photos)).getData().getMsg());
        print("folders", await(api.listDirs(puid, "", 1, 20, "0")));
        // On a non-2xx reply the LiveData adapter yields a failure whose message is HTTP, the code
        // and the status text, and that message is printed here.
        System.out.println("unserved path: " + await(api.listSarepanDir(puid, "", 1, 20)).getMessage());

        server.stop();
        AccountManager.getInstance().logout();
        System.out.println("server stopped, after logout fetchToken keeps: " + tokens.fetchToken());
    }

    /**
     * Lists item names after the label, folders with a trailing slash and files with their size in
     * parentheses, e.g. Report.txt (16 bytes).
     */
    private static void print(String what, ApiResponse<CloudListResponse> response) {
        StringBuilder names = new StringBuilder(what + ":");
        for (CloudListResponse.Item item : response.getData().getData()) {
            names.append(' ').append(item.getName()).append(item.isFile() ? " (" + item.getSize() + " bytes)" : "/");
        }
        System.out.println(names);
    }

    /** Observes as a screen would, letting the main looper run until the reply is posted. */
    static <T> T await(LiveData<T> live) throws InterruptedException {
        // The empty observer makes the LiveData active, and that is what starts the request;
        // without an observer nothing is sent.
        live.observeForever(value -> { });
        // Polls at most 500 times with 10 ms sleeps, about 5 s in all; idling the main looper runs
        // the value that postValue queued. On timeout the null value is returned as is.
        for (int i = 0; i < 500 && live.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return live.getValue();
    }
}
