package com.iflytek.cloud;

/** Stand-in for the iFlytek MSC SDK's SynthesizerListener (see SpeechUtility): the callbacks the app uses. */
public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onCompleted(SpeechError error);
}
