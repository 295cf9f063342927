/*
 * Wraps at most one MediaPlayer at a time: play always calls stop first, and stop releases the
 * player and clears the path before telling the listener. The listener hears true after a
 * successful start, and false after each stop, including the stop run when playback finishes on
 * its own.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.media.MediaPlayer;

/**
 * Plays one voice at a time: starting another stops the one playing.
 */
public class Mp3Palyer2 {

    public interface OnPlayStateChangedListener {
        void onPlayStateChanged(String path, boolean playing);
    }

    private MediaPlayer mediaPlayer;
    private String playingPath;
    private OnPlayStateChangedListener onPlayStateChangedListener;

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        this.onPlayStateChangedListener = listener;
    }

    /**
     * Returns false when the file cannot be played.
     */
    public boolean play(String path) {
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // Completion goes through stop, so the player is released and the listener learns that
            // the file ended.
            player.setOnCompletionListener(mp -> stop());
            player.prepare();
            player.start();
        } catch (Exception e) {
            // The failed player is released; the earlier one was already stopped above, so nothing
            // plays and the listener is not called.
            player.release();
            return false;
        }
        mediaPlayer = player;
        playingPath = path;
        if (onPlayStateChangedListener != null) {
            onPlayStateChangedListener.onPlayStateChanged(path, true);
        }
        return true;
    }

    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            // already stopped
        }
        mediaPlayer.release();
        mediaPlayer = null;
        String path = playingPath;
        playingPath = null;
        if (onPlayStateChangedListener != null) {
            onPlayStateChangedListener.onPlayStateChanged(path, false);
        }
    }

    public String getPlayingPath() {
        return playingPath;
    }
}
