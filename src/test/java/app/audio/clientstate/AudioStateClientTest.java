/*
 * Robolectric tests of AudioStateClient as a page sees it. Requests go through the object the
 * WebView exposes as WebClient, and the reply is the last JavaScript the shadow WebView evaluated.
 * Playback comes from AudioPlayerManager running on Robolectric's shadow media player.
 */
package app.audio.clientstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import app.mobile.core.audio.player.AudioPlayerManager;

import com.fanzhou.ui.WebClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioStateClientTest {

    private static final String URL = "/sdcard/a.mp3";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);
    private final WebClient page;

    public AudioStateClientTest() {
        new WebClient(activity, webView);
        // Read back from the shadow WebView, so the tests call the very object that pages would
        // reach.
        page = (WebClient) shadowOf(webView).getJavascriptInterface("WebClient");
    }

    @After
    public void resetPlayer() throws Exception {
        // AudioPlayerManager's static instance field is cleared, so one test's playback does not
        // carry into the next.
        Field instance = AudioPlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void playFor(long ms) throws Exception {
        // The shadow player needs media info for the source: here 5000 ms long, prepared with no
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioPlayerManager.getInstance().play(URL);
        // Idling the main looper advances the shadow player's clock, so after playFor(1500) the
        // position is 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pageGetsThePlayStatusThroughItsCallback() throws Exception {
        playFor(1500);
        page.request("CLIENT_AUDIO_STATE", "{}", "cb");
        assertEquals("cb({\"url\":\"/sdcard/a.mp3\",\"playing\":true,\"position\":1500,\"duration\":5000})",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void nothingIsSentWithNothingPlayedAnEmptyParamOrAnUnknownClient() throws Exception {
        // Nothing has played yet, so no reply is evaluated.
        page.request("CLIENT_AUDIO_STATE", "{}", "cb");
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        playFor(100);
        // An empty param and an unknown client name both leave the WebView with no evaluated
        // script.
        page.request("CLIENT_AUDIO_STATE", "", "cb");
        page.request("CLIENT_OTHER", "{}", "cb");
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }
}
