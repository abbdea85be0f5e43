/*
 * Implements the ISdkBase channel interface by simulating a channel. init gathers the game's
 * package name, version code and name, and the launch mode of the calling activity. It stores them
 * with the configured product id and key as an "init" record in HistoryUtils. exit stores an
 * "exit" record and hands off to exitChannelSdk. Depending on the static isChannelHasExitDialog
 * flag, that method either shows a confirmation dialog on the main thread or fires the TgsSdk exit
 * listener at once.
 */
package com.prirarel.channel.sample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.prirarel.TgsSdk;
import com.prirarel.base.ISdkBase;
import com.prirarel.channel.sample.utils.HistoryUtils;
import com.prirarel.utils.ConfigUtils;
import com.prirarel.utils.Utils;

/**
 * 用户SDK操作接口类
 */
public class Sdk implements ISdkBase {

    private static final String LOG_TAG = "tgssdk.sample.sdk";
    private String packageName = "";
    private String versionCode = "";
    private String versionName = "";
    /**
     * Static, so one setting is shared by every Sdk instance; exitChannelSdk reads it on each
     * call, so a change takes effect on the next exit.
     */
    private static Boolean isChannelHasExitDialog = false;    //true:显示渠道的退出界面，false:屏蔽掉渠道的退出界面

    /**
     * SDK初始化
     *
     * @param activity   activity上下文
     */
    @Override
    public void init(Activity activity) {
        Log.d(LOG_TAG, "init");
        // Must run before the record is built: the record text reads packageName, versionCode and
        // versionName, which stay empty strings until this fills them.
        initGameInfo(activity);
        HistoryUtils.Record record = new HistoryUtils.Record("init", System.currentTimeMillis(), "productId=" + ConfigUtils.getInstance().getProductId() + "\n" + "productKey=" + ConfigUtils.getInstance().getProductKey() + "\n" +
                "versionCode=" + versionCode + "\n" + "versionName=" + versionName + "\n" + "主界面launchMode=" + getLaunchModel(activity) + "\n" + "游戏包名=" + packageName);
        HistoryUtils.put(record);
    }

    /**
     * 初始化游戏信息
     */
    private void initGameInfo(Context context) {
        // With a null context the fields keep their previous values (empty strings on first use)
        // and nothing is thrown here.
        if (context == null) { return; }
        packageName = context.getPackageName();
        // The numeric version code is turned into text so it can be concatenated straight into the
        // history record.
        versionCode = String.valueOf(Utils.getAppVersionCode(context));
        versionName = Utils.getAppVersionName(context);
    }

    /**
     * 主界面 启动模式
     */
    private String getLaunchModel(Activity activity) {
        // Starts at standard, which is also what comes back if no manifest entry matches or the
        // package lookup fails.
        String model = "standard";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = info.activities;

            if (activities != null) {
                for (int i = 0; i < activities.length; i++) {
                    // Matches the manifest entry by fully qualified class name of the running
                    // activity; for example, an entry for this exact class declared singleTask
                    // hits LAUNCH_SINGLE_TASK and yields the string singleTask.
                    if (activities[i].name.equals(activity.getClass().getName())) {
                        switch (activities[i].launchMode) {
                            case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                                model = "singleInstance";
                                break;
                            case ActivityInfo.LAUNCH_SINGLE_TASK:
                                model = "singleTask";
                                break;
                            case ActivityInfo.LAUNCH_SINGLE_TOP:
                                model = "singleTop";
                                break;
                            case ActivityInfo.LAUNCH_MULTIPLE:
                            default:
                                model = "standard";
                                break;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is only printed; the method then returns the default.
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 游戏退出
     *
     * @param activity   activity上下文
     */
    @Override
    public void exit(Activity activity) {
        Log.d(LOG_TAG, "exit");
        HistoryUtils.Record record = new HistoryUtils.Record("exit", System.currentTimeMillis(), "");
        HistoryUtils.put(record);

        //是否有渠道退出界面
        exitChannelSdk(activity);
    }

    /**
     * 是否有渠道退出界面
     */
    @Override
    public boolean isChannelHasExitDialog() {
        return isChannelHasExitDialog;
    }

    /**
     * 调用渠道退出接口
     */
    public void exitChannelSdk(final Activity activity) {
        // With the flag set, the listener fires only after the user taps the positive button;
        // tapping cancel leaves the game running and the listener is not called for that attempt.
        if (isChannelHasExitDialog) {
            // Android dialogs have to be built and shown on the UI thread, so the builder runs
            // inside runOnMainThread even if exit was called from another thread.
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity).setTitle("渠道SDK退出框")
                            .setMessage("模拟渠道SDK的退出界面，您确定要退出游戏吗?")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //执行退出回调
                            TgsSdk.getInstance().getExitListener().onSuccess();
                        }
                    }).create().show();
                }
            });
        } else {
            //执行退出回调
            TgsSdk.getInstance().getExitListener().onSuccess();
        }
    }

    /**
     * Changes the flag for all instances; set it before exit to choose which path exitChannelSdk
     * takes.
     */
    public static void setChannelHasExitDialog(boolean isExit) {
        isChannelHasExitDialog = isExit;
    }

    /**
     * 调用拓展接口
     */
    @Override
    public boolean callExtendApi(Activity activity, int type){
        // No extended API is handled here: every type returns false.
        return false;
    }

    /**
     * 获取渠道版本号
     * @return String 渠道版本号
     */
    @Override
    public String getChannelVersion() {
        // Fixed string, independent of the game's own versionName read in init.
        return "1.0.0";//示例版本号
    }
}
