package com.alnora.hnhs.tts;

import android.content.Context;
import android.os.SystemClock;

import com.alnora.hnhs.ApkXFInstaller;
import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.PreferencesUtils;
import com.alnora.hnhs.R;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.happytour.utils.RingPlayer;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a tour object's guide: its recorded audio through RingPlayer when it has one, otherwise
 * its text through the iFlytek synthesizer; also speaks announcement texts. State: 0 idle,
 * 1 speaking, 2 paused. Play type: 0 tour text, 1 recorded audio, 2 announcement.
 */
public class TtsServcie {

    public interface OnTtsStateChangedListener {
        void onSpeakStop();

        void onSpeakStart();

        void onSpeakPause();

        void onSpeakResumed();

        void onSpeakProgress(int percent);
    }

    private final List<OnTtsStateChangedListener> listeners = new ArrayList<OnTtsStateChangedListener>();
    private final SpeechSynthesizer mTts;
    private int state = 0;
    private int playMode = 0;
    private int currentPlayType = 0;
    private ITourData tourData = null;
    private float startFraction = 0f;
    private long spokenMs = 0;
    private long speakSince = 0;

    public TtsServcie() {
        Context context = MyApp.getInstance();
        SpeechUtility.createUtility(context, "appid=" + context.getString(R.string.xf_appid));
        mTts = SpeechSynthesizer.createSynthesizer(context, null);
    }

    /**
     * True when nothing can play this object now: no network, no recorded audio and no local
     * speech service.
     */
    public static boolean ThreeNetWorkCondition(ITourData td) {
        return MyApp.checkNetworkStatus() == 0 && !td.isAudio()
                && !SpeechUtility.getUtility().checkServiceInstalled();
    }

    public void addListener(OnTtsStateChangedListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(OnTtsStateChangedListener l) {
        listeners.remove(l);
    }

    private List<OnTtsStateChangedListener> listeners() {
        return new ArrayList<OnTtsStateChangedListener>(listeners);
    }

    private final SynthesizerListener mSynListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            setSpeaking(1);
            for (OnTtsStateChangedListener l : listeners()) {
                l.onSpeakStart();
            }
        }

        @Override
        public void onSpeakPaused() {
            setSpeaking(2);
            for (OnTtsStateChangedListener l : listeners()) {
                l.onSpeakPause();
            }
        }

        @Override
        public void onSpeakResumed() {
            setSpeaking(1);
            for (OnTtsStateChangedListener l : listeners()) {
                l.onSpeakResumed();
            }
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            int p = (int) (startFraction * 100 + percent * (1 - startFraction));
            for (OnTtsStateChangedListener l : listeners()) {
                l.onSpeakProgress(p);
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            setSpeaking(0);
            for (OnTtsStateChangedListener l : listeners()) {
                l.onSpeakStop();
            }
        }
    };

    /**
     * Moves to a speaking state and keeps the spoken time (it runs only in state 1).
     */
    private void setSpeaking(int newState) {
        long now = SystemClock.uptimeMillis();
        if (state == 1) {
            spokenMs += now - speakSince;
        }
        speakSince = now;
        state = newState;
    }

    private void speak(String text, float start) {
        mTts.stopSpeaking();
        setSpeaking(0);
        spokenMs = 0;
        startFraction = start;
        if (text == null) {
            text = "";
        }
        mTts.startSpeaking(text.substring((int) (text.length() * start)), mSynListener);
        setSpeaking(1);
    }

    /**
     * A text that a new one interrupts ends its session, as one that ends by itself does.
     */
    private void endInterrupted() {
        if (state != 0) {
            stopSpeak();
        }
    }

    /**
     * Starts the object's guide from start (0..1): recorded audio when it has a file, its text
     * otherwise. mode 1 is an auto-play start, 0 a manual one.
     */
    public void chooseStartPlay(ITourData td, float start, int mode) {
        endInterrupted();
        tourData = td;
        playMode = mode;
        if (td.isAudio()) {
            mTts.stopSpeaking();
            setSpeaking(0);
            currentPlayType = 1;
            RingPlayer rp = RingPlayer.getShareRingPlayer();
            rp.setPlayMode(1);
            rp.startPlayback(td.getAudioPath(), td.getTourName(), start);
        } else {
            RingPlayer.getShareRingPlayer().stopPlayback();
            currentPlayType = 0;
            speak(td.getTtsBrief(), start);
        }
    }

    /**
     * Speaks an announcement at once, in place of whatever the synthesizer was saying.
     */
    public void startTrueVoicePlayByText(String text) {
        endInterrupted();
        tourData = null;
        playMode = 0;
        currentPlayType = 2;
        speak(text, 0f);
    }

    /**
     * Pauses whatever plays: the synthesizer and a recorded clip.
     */
    public void pauseSpeak() {
        if (state == 1) {
            mTts.pauseSpeaking();
        }
        RingPlayer.getShareRingPlayer().pausePlayback();
    }

    /**
     * Continues a paused text; a stopped one, or recorded audio, starts again from fraction.
     */
    public void resumeSpeak(float fraction) {
        if (currentPlayType == 1 && tourData != null) {
            RingPlayer.getShareRingPlayer().startPlayback(tourData.getAudioPath(), tourData.getTourName(), fraction);
        } else if (state == 2) {
            mTts.resumeSpeaking();
        } else if (tourData != null) {
            speak(tourData.getTtsBrief(), fraction);
        }
    }

    public void stopSpeak() {
        boolean active = state != 0;
        mTts.stopSpeaking();
        setSpeaking(0);
        if (currentPlayType == 1) {
            RingPlayer.getShareRingPlayer().stopPlayback();
        }
        if (active) {
            for (OnTtsStateChangedListener l : listeners()) {
                l.onSpeakStop();
            }
        }
    }

    public void SpeechDestroy() {
        mTts.stopSpeaking();
        setSpeaking(0);
        mTts.destroy();
    }

    public int getState() {
        return state;
    }

    public ITourData getTourData() {
        return tourData;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getCurrentPlayType() {
        return currentPlayType;
    }

    public boolean IsTTSMode() {
        return currentPlayType != 1;
    }

    /**
     * Elapsed time as mm:ss: the spoken time of a text, the position of recorded audio.
     */
    public String getDisplayPlayTimer() {
        if (currentPlayType == 1) {
            return RingPlayer.getShareRingPlayer().getPlayProgress();
        }
        long ms = spokenMs + (state == 1 ? SystemClock.uptimeMillis() - speakSince : 0);
        return RingPlayer.formatTime(ms);
    }

    /**
     * Total time: unknown ("") for speech; recorded audio shows it in getDisplayPlayTimer.
     */
    public String getDisplaySumPlayTimer() {
        return "";
    }

    /**
     * Back to the start configuration: nothing loaded or playing.
     */
    public void appRestartConfig() {
        mTts.stopSpeaking();
        setSpeaking(0);
        tourData = null;
        playMode = 0;
        currentPlayType = 0;
    }

    /**
     * Applies the play-mode preference: iFlytek online (3) speaks through the cloud engine,
     * every other mode through the local one.
     */
    public void changePlayMode() {
        int playModeSetting = PreferencesUtils.getInt(MyApp.getInstance(), ApkXFInstaller.PlayModeKey);
        mTts.setParameter("engine_type", playModeSetting == ApkXFInstaller.XFONLINE ? "cloud" : "local");
    }
}
