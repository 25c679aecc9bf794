package com.iflytek.cloud;

/** Stand-in for the iFlytek MSC SDK's SpeechError (see SpeechUtility); the stand-in never fails. */
public class SpeechError extends Exception {
}
