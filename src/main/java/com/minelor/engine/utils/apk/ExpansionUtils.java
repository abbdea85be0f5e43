package com.minelor.engine.utils.apk;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.util.ArrayList;

/**
 * Singleton that bridges the expansion downloader to CommonUtils callbacks. Every file and
 * activity lookup goes through GameActivity.instance, so that must be set before any method
 * here runs.
 */
public class ExpansionUtils {
    private static ExpansionUtils mInstance = null;
    private static String TAG = "ExpansionUtils";

    /**
     * Lazy creation with no locking, so the first call should come from a single thread.
     */
    public static ExpansionUtils Instance() {
        if (mInstance == null) {
            mInstance = new ExpansionUtils();
        }
        return mInstance;
    }

    /**
     * Called by the DownloaderService when it is connected in order for
     * clients to fetch information about the current downloads.
     */
    public void onServiceConnected(Messenger m) {
        // The proxy only sends to the service. Registering our stub's messenger on the next line
        // is what makes the service push state and progress back to us.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Called when download state changes
     */
    public void onDownloadStateChanged(final int newState) {
        CommonUtils.expansionDownloadStateChanged(newState);
    }

    /**
     * Called when the progress of a download changes
     *
     * @param progress the DownloadProgressInfo representing the current progress
     */
    public void onDownloadProgress(final DownloadProgressInfo progress) {
        // Arguments go in the order overall total, overall progress, time remaining, current
        // speed.
        CommonUtils.expansionDownloadProgress(progress.mOverallTotal, progress.mOverallProgress, progress.mTimeRemaining, progress.mCurrentSpeed);
    }

    /**
     * If the download isn't started, then attempt to start it
     */
    public void startDownload() {
        // Files already present skip the service entirely and are registered and reported
        // completed at once.
        if (!expansionFilesDelivered()) {
            try {
                // Build an Intent to start this activity from the Notification
                Intent launchIntent = GameActivity.instance.getIntent();
                // NEW_TASK with CLEAR_TOP makes a tap on the notification return to the running
                // activity rather than stack a second copy.
                Intent intentToLaunchThisActivityFromNotification = new Intent(GameActivity.instance, GameActivity.instance.getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Copying the launch action and categories makes the relaunch look like the
                // original launch. getCategories() is null when there are none, hence the check.
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity from
                // Notification
                PendingIntent pendingIntent = PendingIntent.getActivity(GameActivity.instance,
                        0, intentToLaunchThisActivityFromNotification,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Request to start the download
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(GameActivity.instance,
                        pendingIntent, ExpansionDownloadService.class);

                // The stub exists only while a download actually runs; it connects at once, and
                // onStop and onStart disconnect and connect it again. Both do nothing while it is
                // null.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    // The DownloaderService has started downloading the files,
                    // create the client stub to receive its updates
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(GameActivity.instance,
                            ExpansionDownloadService.class);
                    mDownloaderClientStub.connect(GameActivity.instance);
                } else {
                    // otherwise, download not needed
                    addExpansionFiles();
                    // The library found nothing to download, so the files are registered and
                    // completion is reported just as after a finished download.
                    CommonUtils.expansionDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // No download state is reported on this path, so listeners get no completion.
                DebugUtil.LogErr(TAG, "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        } else {
            addExpansionFiles();
            CommonUtils.expansionDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        }

    }

    public void initializeDownloadUI() {
    }

    public void onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(GameActivity.instance);
        }
    }

    /**
     * In onStop, we attempt to unbind from the service to avoid holding
     * references to the Service object.
     */
    public void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(GameActivity.instance);
        }
    }

    public void onDestroy() {
    }

    private boolean mCancelValidation;

    private void setState(int newState) {
    }

    private void setButtonPausedState(boolean paused) {
    }

    /**
     * Describes an Expansion APK file expected to be delivered by Market.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * The expansion files used to determine whether the file was delivered
     * correctly.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    215, // the version of the APK that the file was uploaded
                    // against
                    27702222L // the length of the file in bytes
            )
    };

    private static final float SMOOTHING_FACTOR = 0.005f;

    void validateXAPKZipFiles() {
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

            @Override
            protected void onPreExecute() {
                DebugUtil.LogInfo(TAG, "validateXAPKZipFiles start");
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                return true;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                ExpansionUtils.this.onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    DebugUtil.LogInfo(TAG, "validateXAPKZipFiles end true");
                } else {
                    DebugUtil.LogInfo(TAG, "validateXAPKZipFiles end false");
                }
                super.onPostExecute(result);
            }
        };
        validationTask.execute(new Object());
    }

    /**
     * Test if the expansion files are delivered
     * At present this routine simply tests if the file exists with the expected
     * size. If it does, it assumes the file was delivered correctly.
     *
     * @return true if expansion files are delivered at the required versions
     */
    public boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            int fileVersion;
            // A nonzero version code from DeviceInfo overrides the version stored in xAPKS, which
            // is used only when the code is 0. With version 215, the main file name follows the
            // form main.215.<package>.obb.
            if (DeviceInfo.getVersionCode() != 0) {
                fileVersion = DeviceInfo.getVersionCode();
            } else {
                fileVersion = xf.mFileVersion;
            }
            String fileName = Helpers.getExpansionAPKFileName(GameActivity.instance, xf.mIsMain, fileVersion);
            DebugUtil.LogInfo(TAG, "expansionFilesDelivered name = " + fileName);
            // A file counts only if it exists with exactly mFileSize bytes. Passing false keeps a
            // file of the wrong size on disk instead of deleting it.
            if (!Helpers.doesFileExist(GameActivity.instance, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }
    /**
     * Returns full paths of the delivered files only. Missing or wrong-size files are skipped
     * without notice, so the list may be empty.
     */
    public ArrayList<String> expansionFilesName() {
        ArrayList<String> filesName = new ArrayList<String>();
        for (XAPKFile xf : xAPKS) {
            int fileVersion;
            if (DeviceInfo.getVersionCode() != 0) {
                fileVersion = DeviceInfo.getVersionCode();
            } else {
                fileVersion = xf.mFileVersion;
            }
            String fileName = Helpers.getExpansionAPKFileName(GameActivity.instance, xf.mIsMain, fileVersion);
            if (!Helpers.doesFileExist(GameActivity.instance, fileName, xf.mFileSize, false)) {
                continue;
            }else {
                // Turns the bare file name into its full path in the expansion save directory.
                fileName = Helpers.generateSaveFileName(GameActivity.instance, fileName);
                filesName.add(fileName);
            }
        }
        return filesName;
    }

    /**
     * Each path is handed to CommonUtils; an empty list registers nothing.
     */
    public void addExpansionFiles() {
        ArrayList<String> filesName = expansionFilesName();
        for(String fileName : filesName) {
            DebugUtil.LogInfo(TAG, "addExpansionFiles " + fileName);
            CommonUtils.addExpansionFiles(fileName);
        }
    }

    /**
     * Null until startDownload starts a real download.
     */
    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;
}
