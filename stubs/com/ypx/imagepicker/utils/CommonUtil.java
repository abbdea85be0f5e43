package com.ypx.imagepicker.utils;

import android.os.Build;
import android.view.View;

/** Stand-in for the image picker library's CommonUtil: the safe-area padding and the device model. */
public class CommonUtil {

    /** Keeps the content clear of the navigation bar: right padding in landscape, bottom otherwise. */
    public static void setSafeArea(View root, boolean isLandscape, int navigationBarHeight) {
        if (root == null) {
            return;
        }
        if (isLandscape) {
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), navigationBarHeight, root.getPaddingBottom());
        } else {
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), navigationBarHeight);
        }
    }

    /** Build.MODEL with spaces as underscores and double quotes dropped; "" when unknown. */
    public static String getSystemModel() {
        return Build.MODEL == null ? "" : Build.MODEL.replaceAll(" ", "_").replaceAll("\"", "");
    }
}
