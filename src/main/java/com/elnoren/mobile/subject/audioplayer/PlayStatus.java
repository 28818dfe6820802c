package com.elnoren.mobile.subject.audioplayer;

/**
 * The audio player's state as a page receives it: the URL or path playing, whether it plays, and the
 * position and duration in ms.
 */
public class PlayStatus {

    private String url;
    private boolean playing;
    private int position;
    private int duration;

    public PlayStatus(String url) {
        this.url = url;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
