package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stand-in for the Play expansion downloader's service side, as its client calls it. */
public interface IDownloaderService {
    void onClientUpdated(Messenger clientMessenger);
}
