package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Stand-in for the Play expansion downloader's proxy to its service, over the service's Messenger. */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_CLIENT_UPDATE = 1;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return clientMessenger -> {
            Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
            message.replyTo = clientMessenger;
            try {
                service.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        };
    }
}
