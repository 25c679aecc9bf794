/*
 * Each utterance lasts 80 ms per character, and at least 80 ms, and advances in 100 ms ticks: a
 * 10-character text gives progress of 12, 25, 37, 50, 62, 75 and 87 percent, then completion on
 * the eighth tick. startSpeaking cancels any earlier utterance first.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the iFlytek MSC SDK's SpeechSynthesizer (see SpeechUtility). It makes no sound: it
 * reports begin, progress and completion on the main looper over a time proportional to the
 * text's length, and honours pause, resume and stop.
 */
public class SpeechSynthesizer {
    static final int MS_PER_CHAR = 80;
    static final int TICK_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private int length;
    private long total;
    private long elapsed;
    private boolean speaking;
    private boolean paused;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener l) {
        stopSpeaking();
        listener = l;
        length = text.length();
        total = Math.max(1, length) * MS_PER_CHAR;
        elapsed = 0;
        speaking = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                if (!paused) {
                    handler.postDelayed(tick, TICK_MS);
                }
            }
        });
        return 0;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += TICK_MS;
            if (elapsed >= total) {
                speaking = false;
                listener.onSpeakProgress(100, length, length);
                listener.onCompleted(null);
            } else {
                int percent = (int) (elapsed * 100 / total);
                listener.onSpeakProgress(percent, 0, length * percent / 100);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            handler.removeCallbacks(tick);
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            listener.onSpeakResumed();
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
        paused = false;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
