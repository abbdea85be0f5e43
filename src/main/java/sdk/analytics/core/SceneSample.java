/*
 * Collects frame-rate samples for one scene and, while it is open, sends a repeating in-scene
 * event. The constructor queues the first tick on a main-looper handler, and each tick queues the
 * next one until stop() sets the flag and drops the pending tick. update() folds one counter
 * reading into min, max, sum and count, and the getters read those values under the same object
 * lock.
 */
package sdk.analytics.core;

import android.os.Handler;
import android.os.Looper;

import com.minelor.platformsdk.EventTracker;

// Frame-rate statistics of one open scene. Each update() takes the counter's current rate as a
// sample. While the scene is open, EventTracker.trackInScene runs every interval seconds on the
// main thread; stop() ends that.
public class SceneSample {
    private final String sceneName;
    private final FrameRateCounter counter;
    /**
     * Bound to the main looper, so ticks run on the main thread whichever thread built the sample.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable inScene;
    /**
     * run() checks this flag so that no new tick is queued once stop() has run. Because the field
     * is volatile, a write from another thread is seen on the main thread.
     */
    private volatile boolean stopped = false;
    private int sampleCount = 0;
    private double sum = 0;
    /**
     * min and max stay 0 until the first update(), and callers cannot tell that 0 apart from a
     * real reading.
     */
    private double min = 0;
    private double max = 0;

    public SceneSample(String sceneName, double intervalSeconds, FrameRateCounter counter) {
        this.sceneName = sceneName;
        this.counter = counter;
        // The interval in seconds becomes milliseconds and is truncated, so 2.5 gives 2500 and
        // 0.0015 gives 1.
        final long delay = (long) (intervalSeconds * 1000);
        inScene = new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    EventTracker.trackInScene(SceneSample.this.sceneName);
                    handler.postDelayed(this, delay);
                }
            }
        };
        handler.postDelayed(inScene, delay);
    }

    public synchronized void update() {
        double rate = counter.getFrameRate();
        // The first sample sets both bounds, so the starting 0 is never kept as the minimum. For
        // example, readings 30 then 60 give min 30 and max 60.
        min = sampleCount == 0 ? rate : Math.min(min, rate);
        max = sampleCount == 0 ? rate : Math.max(max, rate);
        sum += rate;
        sampleCount++;
    }

    public void stop() {
        stopped = true;
        // Removes a tick that is queued but has not yet run. The flag covers a tick that has
        // already been taken off the queue.
        handler.removeCallbacks(inScene);
    }

    public synchronized double getAverageFrameRate() {
        // With no samples this returns 0 instead of dividing by zero. Sum 90 over 2 samples gives
        // 45.
        return sampleCount == 0 ? 0 : sum / sampleCount;
    }

    public synchronized double getMinFrameRate() {
        return min;
    }

    public synchronized double getMaxFrameRate() {
        return max;
    }

    public synchronized int getSampleCount() {
        return sampleCount;
    }
}
