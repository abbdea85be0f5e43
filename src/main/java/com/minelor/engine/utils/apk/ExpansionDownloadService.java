package com.minelor.engine.utils.apk;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The downloader service of the expansion files. The app's Play licensing key and salt are not
 * in the source, so none is given here.
 */
public class ExpansionDownloadService extends DownloaderService {
    private static final String BASE64_PUBLIC_KEY = "";
    private static final byte[] SALT = new byte[0];

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ExpansionAlarmReceiver.class.getName();
    }
}
