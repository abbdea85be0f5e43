package com.google.android.vending.expansion.downloader;

/** Stand-in for the Play expansion downloader's progress report. */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;
}
