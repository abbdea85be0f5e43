package com.renrovan.aics.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class SystemVideoPlayerUtil {

    private static final String TAG = "aics.SVPU";

    public static void openSystemVideoPlayer(Context context, String videoUrl) {
        if (videoUrl == null || videoUrl.trim().isEmpty()) {
            Log.w(TAG, "video path can not be empty or null");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required when the given context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
            data = Uri.parse(videoUrl);
        } else {
            File videoFile = new File(videoUrl);
            if (!videoFile.exists()) {
                Log.w(TAG, "video path isn't exist");
                return;
            }

            // The authority must match a provider the app declares, otherwise getUriForFile
            // throws.
            data = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".aics.fileprovider",
                    videoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(data, "video/*");
        context.startActivity(intent);
    }
}
