/*
 * Drives the web client's audio state request under Robolectric. A page requests the state three
 * times: before anything plays, 42 seconds into a three-minute sound, and after the sound has
 * ended. After each request it prints the last script the WebView evaluated, which is how the
 * answer reaches the page.
 */
package app.audio.clientstate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import app.mobile.core.audio.player.AudioPlayerManager;

import com.fanzhou.ui.WebClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * A page in the app's web client asks for the audio player's state while a sound plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioStateExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        new WebClient(activity, webView);
        // The WebClient constructor must have registered itself under the name WebClient. The cast
        // takes that registered object back as the page's entry point.
        WebClient page = (WebClient) shadowOf(webView).getJavascriptInterface("WebClient");

        page.request(AudioStateClient.clientName, "state", "onAudioState");
        System.out.println("nothing played yet, script run: " + shadowOf(webView).getLastEvaluatedJavascript());

        String url = "https://media.example/lesson1.mp3";
        // The host's media: 3 minutes long, ready 200 ms after it is asked to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 200));
        AudioPlayerManager.getInstance().play(url);
        // 200 ms lets the shadow player finish preparing, and 42000 ms of playback follow, so the
        // sound is 42 s in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200 + 42000));

        page.request(AudioStateClient.clientName, "state", "onAudioState");
        System.out.println("42 s into the sound, script run: " + shadowOf(webView).getLastEvaluatedJavascript());

        // Three more minutes puts the clock at 222.2 s, past the 180 s length, so playback has
        // reached its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        page.request(AudioStateClient.clientName, "state", "onAudioState");
        System.out.println("after the end, script run: " + shadowOf(webView).getLastEvaluatedJavascript());
    }
}
