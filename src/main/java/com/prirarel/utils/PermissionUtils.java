/*
 * Reports whether the app's own package holds a given permission by asking PackageManager, and
 * treats any failure as not granted.
 */
package com.prirarel.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prirarel.error.ErrorUtils;

public class PermissionUtils {

    /**
     * 权限校验
     * @param context
     * @param permission
     * @return
     */
    public static boolean checkPermission(Context context, String permission){
        // Checks against the app's own package name. A null context or any other exception is
        // logged and yields false.
        try{
            PackageManager packageManager = context.getPackageManager();
            if(packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
        }
        return false;
    }
}
