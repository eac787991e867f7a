package com.android.audiobook.customclasses;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

/**
 * Changes the playback speed of one MediaPlayer.
 */
public class MediaPlayerSpeedController {

    private final MediaPlayer mediaPlayer;

    public MediaPlayerSpeedController(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * A non-zero speed starts a paused player, so a player that was not playing is paused again.
     */
    public void setPlaybackSpeed(float speed) {
        boolean wasPlaying = mediaPlayer.isPlaying();
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        if (!wasPlaying) {
            mediaPlayer.pause();
        }
    }
}
