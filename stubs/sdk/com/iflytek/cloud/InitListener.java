package com.iflytek.cloud;

/** Stand-in for the iFlytek MSC SDK's InitListener (see SpeechUtility). */
public interface InitListener {
    void onInit(int code);
}
