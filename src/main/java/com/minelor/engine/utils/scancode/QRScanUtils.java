/*
 * Connects native code to a camera QR-scan screen. OpenQRScan first asks for camera permission. It
 * then hands the title and tip text to QRCodeScanActivity through static fields and launches that
 * activity for a result under SCAN_QR_REQUEST_CODE. The host must pass its activity results to
 * onActivityResult, which turns the returned extras into an error code and text and sends them to
 * native onQRScanResult on the GL thread. The codes used are 0 for success, 1 for permission
 * denied and 2 for an error or a non-OK result.
 */
package com.minelor.engine.utils.scancode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minelor.engine.AndroidMPermissionHelper;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

public class QRScanUtils {
    /**
     * onActivityResult compares incoming results against this code, so results meant for other
     * requests on the game activity are ignored.
     */
    public static final int    SCAN_QR_REQUEST_CODE	            = 25001;
    public  static void init() {
        DebugUtil.LogInfo("QRScanUtils", "QRScanUtils init");

        initJNI();
    }

    //jni
    private static native void initJNI();

    public static void OpenQRScan(final String locTitle, final String locTips) {
        DebugUtil.LogInfo("QRScanUtils", "OpenQRScan");

        Runnable onRequestOk = new Runnable() {
            @Override
            public void run() {
                // The text goes through static fields rather than intent extras, so it must be set
                // before the activity starts; each call overwrites the previous values.
                QRCodeScanActivity.mScanTitleText = locTitle;
                QRCodeScanActivity.mScanText = locTips;

                DebugUtil.LogDebug("QRScanUtils", "start activity");
                Intent intent = new Intent();
                intent.setClass(GameActivity.gameActivity, QRCodeScanActivity.class);
                GameActivity.gameActivity.startActivityForResult(intent, SCAN_QR_REQUEST_CODE);
            }
        };
        Runnable onRequestFailed = new Runnable() {
            @Override
            public void run() {
                DebugUtil.LogDebug("QRScanUtils", "permission:"+ Manifest.permission.CAMERA+" not Granted!");
                // A denied permission reports code 1 with empty text, called directly here rather
                // than posted to the GL thread.
                onQRScanResult(1, "");
            }
        };
        AndroidMPermissionHelper.RequestCameraPermissionWithCallback(onRequestOk, onRequestFailed);
    }

    public native static void onQRScanResult(int errcode, String result);

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == SCAN_QR_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                final int errCode;
                // A non-empty "error" extra gives code 2 even when a "result" is present; for
                // example, error "" with result "abc" yields (0, "abc").
                if(bundle.getString("error")!=null && !"".equals(bundle.getString("error"))){
                    errCode = 2;
                } else {
                    errCode = 0;
                }
                final String qrCode;
                if(bundle.getString("result")!=null){
                    qrCode = bundle.getString("result");
                } else {
                    qrCode = "";
                }

                DebugUtil.LogInfo("QRScanUtils", "QRCode result : "+qrCode);

                CommonUtils.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onQRScanResult(errCode, qrCode);
                    }
                });
            } else {
                // Any result code other than RESULT_OK, such as a cancelled scan, reports code 2
                // with empty text.
                CommonUtils.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onQRScanResult(2, "");
                    }
                });
            }
        }
    }

}
