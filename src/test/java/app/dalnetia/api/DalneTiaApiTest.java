/*
 * Robolectric tests of DalneTiaApi's cloud-disk calls against a local StorageServer, reached
 * through the host.storage.example property. Calls that return LiveData are waited for with await,
 * and calls that return a Retrofit Call are executed on the test thread. The tests cover folder
 * operations, upload with CRC lookup and search, failures that arrive as failed ApiResponses, and
 * a parser that serves one service only.
 */
package app.dalnetia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import app.common.network.ApiClient;
import app.common.network.ApiResponse;

import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.UserToken;

import example.storage.StorageServer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DalneTiaApiTest {

    private StorageServer server;
    private DalneTiaApi api;

    @Before
    public void setUp() throws Exception {
        server = new StorageServer();
        System.setProperty("host.storage.example", server.address());
        // This ApiClient is app.common.network's: the base URL is set first, then the service is
        // created.
        api = ApiClient.getInstance().setBaseUrl(DalneTiaApi.BASE_URL).create(DalneTiaApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> T await(LiveData<T> live) throws InterruptedException {
        // An active observer makes the LiveData deliver; the value itself is read with getValue.
        live.observeForever(value -> { });
        // Waits up to 500 rounds of 10 ms, about five seconds, idling the main looper so posted
        // values land; it returns null if none arrives.
        for (int i = 0; i < 500 && live.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return live.getValue();
    }

    private static List<String> names(ApiResponse<CloudListResponse> response) {
        List<String> names = new ArrayList<>();
        response.getData().getData().forEach(item -> names.add(item.getName()));
        return names;
    }

    @Test
    public void foldersAreCreatedListedRenamedMovedAndDeleted() throws Exception {
        // Both folders get an empty parent, which the later listDirs with an empty parent shows to
        // be the root.
        String a = await(api.createFolder("7", "A", "")).getData().getData().getResidstr();
        String b = await(api.createFolder("7", "B", "")).getData().getData().getResidstr();
        assertEquals("A2", await(api.renameFile("7", "A2", a)).getData().getData().getName());
        // Moves A (the third argument) into B (the second): afterwards the root lists only B, and
        // B holds A2.
        await(api.moveFiles("7", b, a));
        assertEquals(List.of("B"), names(await(api.listDirs("7", "", 1, 10, "0"))));
        assertEquals(List.of("A2"), names(await(api.listDirAndFiles("7", b, 1, 10, 0, "0"))));
        assertTrue(await(api.deleteFiles("7", b)).getData().isResult());
        assertEquals(List.of(), names(await(api.listDirs("7", "", 1, 10, "0"))));
    }

    @Test
    public void uploadedFileHasItsCrcAndIsFoundThroughTheSearchUrl() throws Exception {
        // The file is three bytes of text named notes.txt, hence size 3 in the search result.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("puid", "7")
                .addFormDataPart("file", "notes.txt", RequestBody.create(MediaType.get("text/plain"), "abc"))
                .build();
        assertTrue(api.uploadFile(body).execute().body().startsWith("{\"result\":true"));
        assertTrue(api.getCrcStatusCall("7", "352441c2").execute().body().isExist());
        // A search for note finds the upload as its first hit.
        CloudListResponse.Item found = await(api.getFileListByUrl(UrlBuilder.getSearchUrl("7", "note", 10, 1)))
                .getData().getData().get(0);
        assertEquals(3, found.getSize());
    }

    @Test
    public void failedRequestsArriveAsFailedResponses() throws Exception {
        // A path the server does not serve arrives as a response whose message is the HTTP status
        // line.
        ApiResponse<CloudListResponse> missing = await(api.listSarepanDir("7", "", 1, 10));
        assertEquals("HTTP 404 Not Found", missing.getMessage());
        server.stop();
        // With the server stopped, the connection error becomes an unsuccessful response whose
        // message names ConnectException; nothing is thrown.
        ApiResponse<CloudListResponse> down = await(api.listDirs("7", "", 1, 10, "0"));
        assertFalse(down.isSuccessful());
        assertTrue(down.getMessage(), down.getMessage().contains("ConnectException"));
    }

    @Test
    public void aParserReadsTheRepliesOfTheNextServiceOnly() throws Exception {
        UserToken parsed = new UserToken();
        // The parser applies only to this create: once returns the parser's own object, and the
        // service made next returns the server's real 36-character token.
        DalneTiaApi once = ApiClient.getInstance().setResponseParser(reply -> parsed)
                .setBaseUrl(DalneTiaApi.BASE_URL).create(DalneTiaApi.class);
        assertEquals(parsed, once.getUserToken().execute().body());
        assertEquals(36, ApiClient.getInstance().setBaseUrl(DalneTiaApi.BASE_URL).create(DalneTiaApi.class)
                .getUserToken().execute().body().get_token().length());
    }
}
