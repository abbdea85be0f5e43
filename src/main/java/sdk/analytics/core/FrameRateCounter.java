package sdk.analytics.core;

import android.os.SystemClock;

// Counts the frames EventTracker.update() ticks and measures the frame rate over windows of about
// one second; getFrameRate() gives the last finished window (0 before the first one).
public class FrameRateCounter {
    private long frameCount = 0;
    private long windowStart = -1;
    private int windowFrames = 0;
    private volatile double frameRate = 0;

    public void tick() {
        long now = SystemClock.uptimeMillis();
        frameCount++;
        if (windowStart < 0) {
            windowStart = now;
            return;
        }
        windowFrames++;
        long elapsed = now - windowStart;
        if (elapsed >= 1000) {
            frameRate = windowFrames * 1000.0d / elapsed;
            windowStart = now;
            windowFrames = 0;
        }
    }

    public long getFrameCount() {
        return frameCount;
    }

    public double getFrameRate() {
        return frameRate;
    }
}
