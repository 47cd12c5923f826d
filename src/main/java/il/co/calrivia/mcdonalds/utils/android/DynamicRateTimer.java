/*
 * Calls a listener repeatedly: first once initialDelay ms have passed after start(), then whenever
 * at least timerPopRate ms have passed since the previous pop. A CountDownTimer supplies frequent
 * ticks, and each tick compares wall-clock timestamps, so pop spacing does not depend on the tick
 * count, and setTimerPopRate applies from the next tick. cancel() stops ticks and blocks pops.
 */
package il.co.calrivia.mcdonalds.utils.android;

import android.os.CountDownTimer;

public class DynamicRateTimer {

    private static final long TIMER_RESOLUTION_IN_SECONDS = 5;
    private static final int NEVER_POPED = -1;

    /**
     * 18,000,000 ms; onFinish does nothing, so pops end after five hours even without cancel.
     */
    public static final long TIMER_LIFE_TIME_MILLIS = 1000*60*60*5; // 5 hours

    public static final long TIMER_RESOLUTION_SECONDS = 5;

    private long timerPopRate;
    private long initialDelay;
    /**
     * Holds NEVER_POPED until the initial-delay pop, which switches checks to the pop-rate rule.
     */
    long lastPopTimeStamp;
    long startTimeStamp;
    private OnTimerPopListener onTimerPopListener;
    private boolean isCancled;

    private CountDownTimer timer;

    public DynamicRateTimer(final long initialDelay, long popRate, OnTimerPopListener onTimerPopListener) {
        this.onTimerPopListener = onTimerPopListener;
        this.lastPopTimeStamp = NEVER_POPED;
        this.timerPopRate = popRate;
        this.initialDelay = initialDelay;
        this.isCancled = false;
        // CountDownTimer reads both arguments in milliseconds, so ticks are requested every 5 ms.
        timer = new CountDownTimer(TIMER_LIFE_TIME_MILLIS, TIMER_RESOLUTION_IN_SECONDS) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (checkIfTimerShouldPop()) {
                    pop();

                }
            }

            @Override
            public void onFinish() {
            }

        };
    }

    public void start(){
        timer.start();
        startTimeStamp = System.currentTimeMillis();
    }

    /**
     * The flag also makes a tick that is already queued return false.
     */
    public void cancel() {
        isCancled = true;
        timer.cancel();
    }

    public boolean isCancled() {
        return isCancled;
    }

    public long getTimerPopRate() {
        return timerPopRate;
    }

    public void setTimerPopRate(long timerPopRate) {
        this.timerPopRate = timerPopRate;
    }

    /**
     * Example: initialDelay 1000, popRate 3000, start at t=0: first pop on the first tick at
     * t≥1000, then at t≥4000 and t≥7000. Each pop stores that tick's time, so a late tick pushes
     * later pops back instead of catching up.
     */
    private boolean checkIfTimerShouldPop() {
        if (isCancled) {
            return false;
        } else if (lastPopTimeStamp == NEVER_POPED && (System.currentTimeMillis() - startTimeStamp >= initialDelay)) {
            lastPopTimeStamp = System.currentTimeMillis();
            return true;
        } else if (lastPopTimeStamp != NEVER_POPED && (System.currentTimeMillis() - lastPopTimeStamp >= timerPopRate)) {
            lastPopTimeStamp = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    private void pop() {
        LoggingHelper.entering();
        if (onTimerPopListener != null) {
            onTimerPopListener.onPop();
        }

    }

    public interface OnTimerPopListener {
        public void onPop();
    }
}
