package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

/** Stand-in for the Play expansion downloader's file helpers: names and places of the obb files. */
public class Helpers {
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        // This stub places expansion files in the context's obb directory, whereas the library
        // builds the external-storage obb path itself.
        return c.getObbDir() + File.separator + fileName;
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}
