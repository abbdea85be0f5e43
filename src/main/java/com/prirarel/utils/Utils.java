/*
 * Static helpers for reading the app version, running work on the main thread, showing a blocking
 * ban dialog, and persisting a few flags and strings through SpUtils under fixed keys. UI work
 * goes through runOnMainThread: showForbiddenDialog builds its dialog inside a Runnable passed to
 * it. Off the main thread, dispatch prefers the entry Activity held by MiddleUtils and falls back
 * to a static main-looper Handler. Preference reads supply defaults, so a missing agreement flag
 * reads as false and missing message JSON comes back as null.
 */
package com.prirarel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.prirarel.error.ErrorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private Utils() {

    }

    /**
     * SpUtils stores the activation flag, protocol agreement, protocol version and agreement
     * message JSON under these keys. Renaming a key orphans any values already saved under the old
     * one.
     */
    private static final String mIsActivatedKey = "iatvd";
    private static final String mIsAgreeProtocolKey = "iagrp_";
    private static final String mProtocolVersionKey = "pvsk_";
    private static final String mAgreementMsgJsonKey = "agrmjk_";

    /**
     * 获取应用版本code
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            // A NameNotFoundException is logged and 0 is returned.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return 0;
    }

    /**
     * 获取应用版本名称
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return "";
    }

    /**
     * Created at class load on the main looper, so work can be posted from any thread even before
     * an entry Activity is set.
     */
    private static Handler sMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     *
     * @return 当前线程是否在主线程执行
     */
    private static boolean isRunOnMainThread(){
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
    /**
     * 在主线程执行runnable操作，用于显示window等
     * 非主线程显示window可能出现异常，因此需要切到主线程
     * @param runnable
     */
    public static void runOnMainThread(Runnable runnable) {
        try {
            // On the main thread the runnable runs synchronously, and the catch below handles its
            // exceptions. A posted runnable runs later, outside this try, so its exceptions are
            // not caught here.
            if (isRunOnMainThread()) {
                runnable.run();
            } else {
                if (MiddleUtils.getInstance().getInitActivity() != null) {
                    MiddleUtils.getInstance().getInitActivity().runOnUiThread(runnable);
                } else if (sMainThreadHandler != null) {
                    sMainThreadHandler.post(runnable);
                }
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 显示封号弹框通用方法
     * @param activity
     * @param tip
     * @param isForceKill
     */
    public static void showForbiddenDialog(final Activity activity, final String tip, final Boolean isForceKill){
        try{
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("提示");
                    dialog.setMessage(tip);
                    // Not cancelable, so neither the back key nor an outside touch dismisses it;
                    // only the button closes it.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isForceKill is unboxed here, so it must not be null. When true, the
                            // activity is finished and then System.exit(0) ends the whole process;
                            // when false, the dialog simply closes.
                            if(isForceKill){
                                activity.finish();
                                System.exit(0);
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 保存激活标识
     * @param context
     * @param isActived
     */
    public static void setIsActivated(Context context, Boolean isActived){
        SpUtils.saveSpData(context, mIsActivatedKey, isActived);
    }

    /**
     * 隐私标识
     * @param context
     * @param isAgree
     */
    public static void setIsAgreeProtocol(Context context, Boolean isAgree){
        SpUtils.saveSpData(context, mIsAgreeProtocolKey, isAgree);
    }

    /**
     * 获取存储隐私标识
     * @param context
     * @return
     */
    public static boolean getIsAgreeProtocol(Context context){
        // Returns false when nothing is stored. The cast assumes SpUtils returns a Boolean for
        // this key.
        return (boolean) SpUtils.getSpData(context, mIsAgreeProtocolKey, false);
    }

    /**
     * 存储隐私协议版本号
     * @param context
     * @param version
     */
    public static void setProtocolVersion(Context context, String version){
        SpUtils.saveSpData(context, mProtocolVersionKey, version);
    }

    /**
     * 获取存储的隐私协议消息JSON, 解析失败返回null
     * @param context
     * @return
     */
    public static JSONObject getAgreementMsgJson(Context context) {
        // With the empty default, the JSONObject constructor throws JSONException, so a missing
        // value returns null, just like malformed JSON.
        String strMsg = (String)SpUtils.getSpData(context, mAgreementMsgJsonKey, "");
        try {
            return new JSONObject(strMsg);
        } catch (JSONException e) {
            return null;
        }
    }
}
