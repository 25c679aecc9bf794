package com.alnora.hnhs.happytour.utils;

/**
 * Lets an action run at most once per sample time (ms).
 */
public class TimerSet {
    private final int sampleTime;
    private long lastValid = -1;

    public TimerSet(int sampleTime) {
        this.sampleTime = sampleTime;
    }

    /**
     * True on the first call and whenever sampleTime ms have passed since the last true result.
     */
    public boolean isValid() {
        long now = System.currentTimeMillis();
        if (lastValid < 0 || now - lastValid >= sampleTime) {
            lastValid = now;
            return true;
        }
        return false;
    }
}
