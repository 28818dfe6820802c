/*
 * Plays one audio source at a time through a lazily created singleton. play releases any earlier
 * MediaPlayer, starts a fresh PlayStatus and prepares asynchronously, and the prepared listener
 * then starts playback. The prepared flag gates refresh, so the status is read from the player
 * only once it is ready; the error listener clears the flag again.
 */
package app.mobile.core.audio.player;

import android.media.MediaPlayer;

import com.elnoren.mobile.subject.audioplayer.PlayStatus;

import java.io.IOException;

/**
 * The app's audio player: plays a URL or file path with MediaPlayer and keeps its PlayStatus current.
 */
public class AudioPlayerManager {

    private static AudioPlayerManager instance;
    private MediaPlayer player;
    private PlayStatus playStatus;
    private boolean prepared;

    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    public synchronized void play(String url) throws IOException {
        // The old player is released before a new one replaces it.
        if (player != null) {
            player.release();
        }
        prepared = false;
        playStatus = new PlayStatus(url);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            synchronized (this) {
                prepared = true;
                mp.start();
                refresh();
            }
        });
        // After completion isPlaying is false, so this refresh marks the status stopped.
        player.setOnCompletionListener(mp -> getPlayStatus());
        // Returning true marks the error handled, so the completion listener is not called.
        player.setOnErrorListener((mp, what, extra) -> {
            synchronized (this) {
                prepared = false;
                playStatus.setPlaying(false);
            }
            return true;
        });
        player.setDataSource(url);
        player.prepareAsync();
    }

    /**
     * Null until something was played.
     */
    public synchronized PlayStatus getPlayStatus() {
        refresh();
        return playStatus;
    }

    private void refresh() {
        if (prepared) {
            playStatus.setPlaying(player.isPlaying());
            playStatus.setPosition(player.getCurrentPosition());
            playStatus.setDuration(player.getDuration());
        }
    }
}
