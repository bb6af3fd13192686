package com.belnonor.verification;

/**
 * Holds the app's listener for the verification countdown. RequestHelper sends it each tick, and
 * 0 when the countdown ends or the call is caught.
 */
public class Timer {
    public static TimerListener listener;

    public interface TimerListener {
        void getTimerTick(long millisUntilFinished);
    }
}
