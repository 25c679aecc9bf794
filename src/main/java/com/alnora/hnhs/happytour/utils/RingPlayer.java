/*
 * Wraps a single shared MediaPlayer. Each play call releases the previous player, builds a new
 * one, seeks and starts it, then reports state 1 and the started path to listeners. Stop, natural
 * completion and errors all end in release and state 0, followed by onOnlinePlayStop or onError.
 * Pausing reports the path and the fraction played. playMode is only stored and read here.
 */
package com.alnora.hnhs.happytour.utils;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one player for recorded audio, over Android's MediaPlayer. State: 0 stopped,
 * 1 playing, 2 paused. Play mode 1 marks tour audio, whose end ends an auto-play session; 0 a
 * prompt.
 */
public class RingPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onPauseEvent(String url, float percentage);

        void onStartOnlinePlay(String url);

        void onOnlinePlayStop();

        void onError(int error);
    }

    private static RingPlayer sRingPlayer;

    public String currentPlayPath = "";
    private MediaPlayer mPlayer;
    private int mState = 0;
    private int playMode = 0;
    /**
     * Each listener is kept once. Callbacks iterate over a copy, so a listener may add or remove
     * listeners while being notified.
     */
    private final List<OnStateChangedListener> listeners = new ArrayList<OnStateChangedListener>();

    public static synchronized RingPlayer getShareRingPlayer() {
        if (sRingPlayer == null) {
            sRingPlayer = new RingPlayer();
        }
        return sRingPlayer;
    }

    public int state() {
        return mState;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void addListener(OnStateChangedListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(OnStateChangedListener l) {
        listeners.remove(l);
    }

    private List<OnStateChangedListener> listeners() {
        return new ArrayList<OnStateChangedListener>(listeners);
    }

    /**
     * Plays the file from startPercent (0..1) of its length.
     */
    public void startPlayback(String path, String title, float startPercent) {
        play(path, startPercent, 0);
    }

    /**
     * Plays the file from startMs.
     */
    public void onlinePlay(String path, String title, int startMs) {
        play(path, 0f, startMs);
    }

    private void play(String path, float startPercent, int startMs) {
        release();
        currentPlayPath = path;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            // The start position adds both forms; e.g. startPercent 0.5 of a 200000 ms track with
            // startMs 0 seeks to 100000 ms.
            mPlayer.seekTo(startMs + (int) (startPercent * mPlayer.getDuration()));
            mPlayer.start();
        } catch (Exception e) {
            // A failed setup is reported like a player error: the half-built player is released,
            // state returns to 0 and listeners get MEDIA_ERROR_UNKNOWN instead of
            // onStartOnlinePlay.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        setState(1);
        for (OnStateChangedListener l : listeners()) {
            l.onStartOnlinePlay(path);
        }
    }

    public void pausePlayback() {
        // Only a playing track can pause; calls in state 0 or 2 do nothing.
        if (mState == 1) {
            mPlayer.pause();
            setState(2);
            for (OnStateChangedListener l : listeners()) {
                l.onPauseEvent(currentPlayPath, playProgress());
            }
        }
    }

    public void stopPlayback() {
        // Stopping goes through onCompletion, so listeners see the same release, state 0 and
        // onOnlinePlayStop as at a natural end.
        if (mState != 0) {
            onCompletion(mPlayer);
        }
    }

    /**
     * Position as a fraction 0..1 of the length.
     */
    public float playProgress() {
        // A missing player or unknown length gives 0 instead of dividing by zero.
        if (mPlayer == null || mPlayer.getDuration() <= 0) {
            return 0f;
        }
        return (float) mPlayer.getCurrentPosition() / mPlayer.getDuration();
    }

    /**
     * "elapsed/length" as mm:ss, or "" when nothing is loaded.
     */
    public String getPlayProgress() {
        if (mPlayer == null) {
            return "";
        }
        return formatTime(mPlayer.getCurrentPosition()) + "/" + formatTime(mPlayer.getDuration());
    }

    public static String formatTime(long ms) {
        // Whole seconds only; e.g. 125400 ms gives 125 s and "02:05".
        long s = ms / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void setState(int state) {
        mState = state;
        for (OnStateChangedListener l : listeners()) {
            l.onStateChanged(state);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
        setState(0);
        for (OnStateChangedListener l : listeners()) {
            l.onOnlinePlayStop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        setState(0);
        for (OnStateChangedListener l : listeners()) {
            l.onError(what);
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }
}
