package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the Play expansion downloader's client side. A download needs the Play licensing
 * check first, and this host has never passed one, so every request starts the download service
 * and answers LVL_CHECK_REQUIRED. The stub binds to that service and hands its state messages to
 * the client.
 */
public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        return new IStub() {
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only state changes reach the client; the real stub also passes progress
                    // messages on to onDownloadProgress.
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });
            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            public Messenger getMessenger() {
                return messenger;
            }

            private boolean bound;

            public void connect(Context c) {
                bound = c.bindService(new Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE);
            }

            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        // Always starts the service and answers LVL_CHECK_REQUIRED; the real marshaller first
        // checks its download records and can answer NO_DOWNLOAD_REQUIRED without starting
        // anything.
        context.startService(new Intent(context, serviceClass).putExtra("EPI", notificationClient));
        return LVL_CHECK_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.startService(new Intent(context, serviceClass).putExtras(notificationClient));
        return LVL_CHECK_REQUIRED;
    }
}
