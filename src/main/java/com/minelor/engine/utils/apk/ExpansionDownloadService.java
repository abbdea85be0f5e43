package com.minelor.engine.utils.apk;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The downloader service of the expansion files, started by ExpansionUtils and
 * ExpansionAlarmReceiver.
 */
public class ExpansionDownloadService extends DownloaderService {
}
