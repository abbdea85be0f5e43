/*
 * Android activity that hosts the native game engine. It loads the native library, places a
 * GameGLView in its layout, and forwards lifecycle events to engine utilities, SDK wrappers and
 * the Lua side through CommonUtils queue calls. Start-up runs through initGameAndStart: asset
 * manager, storage check, then startGame, which initialises the utilities and native layer, adds
 * the GL view and sets up sensors and the screen-off receiver. Most lifecycle handlers check
 * glView to tell whether the game has started. Stop and screen-off schedule local notifications
 * once, until a resume clears the flag. Destroy releases engine resources and clears shared
 * statics.
 */
package com.minelor.engine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.minelor.brutalage_test.R;
import com.minelor.engine.google.fcm.FCMRegistrationIntentService;
import com.minelor.engine.utils.apk.ExpansionUtils;
import com.minelor.engine.utils.audio.AudioEngine;
import com.minelor.engine.utils.chat.ChatUtils;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.firebase.FireBaseUtils;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.gyro.GyroUtils;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.sdk.AiHelp;
import com.minelor.engine.utils.sdk.GooglePlusClient;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.video.VideoEngine;
import com.minelor.engine.utils.view.MyRelativeLayout;
import com.minelor.facebook.FacebookInterface;
import com.minelor.platformsdk.EventTracker;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.game.engine.GameHandler;
import com.game.engine.GameLifecycle;
import com.game.engine.PermissionHandler;
import com.game.engine.ExitDialogClickListener;
import com.game.engine.BillingHelpClickListener;
import com.game.engine.ActivityRunnable;
import com.game.engine.channel.ChannelHelper;
import com.game.engine.channel.ChannelType;
import com.game.engine.tracking.lifecycle.LifecycleTracker;
import com.game.engine.platform.jni.NativeHelper;
import com.game.engine.platform.view.GameGLView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Also receives expansion-file download callbacks (IDownloaderClient) and permission results, and
 * forwards both elsewhere.
 */
public class GameActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, IDownloaderClient {
    public static final String TAG = "TFF-GameActivity";

    /**
     * Implemented in the T4FEngine library, which the static initializer loads before any instance
     * exists.
     */
    public static native void setAssetManager(AssetManager am);

    public AccelerometerListener accelerometerListener;
    /**
     * Last state set by enableAccelerometer; resumeGame uses it to decide whether listening comes
     * back after a pause.
     */
    public boolean accelerometerEnabled;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public boolean pendingFlag = false;
    public boolean paused = false;
    public GameGLView glView = null;
    public MyRelativeLayout gameLayout = null;
    public Vibrator vibrator = null;
    public ProgressDialog progressDialog = null;
    /**
     * Both flags are plain state holders with no reads inside this class.
     */
    public boolean hasPendingState = false;
    public ScreenOffReceiver screenOffReceiver = null;
    /**
     * Guards suspendNotifications so notifications are scheduled at most once between resumes.
     */
    public boolean notificationsSuspended = false;
    /**
     * Created once when the class loads; releaseResources sets it to null and nothing in this
     * class recreates it.
     */
    public static Handler handler = null;
    public static GameActivity instance = null;
    /**
     * Built with a reference to this activity, so it must not outlive the activity.
     */
    public Runnable runnable = new ActivityRunnable(this);
    public Boolean activeFlag = false;

    /**
     * Forwards accelerometer readings to the native engine only when the change since the last
     * check is fast enough.
     */
    class AccelerometerListener implements SensorEventListener {

        public int tickCount = 0;
        public int sampleCount = 0;

        public long lastTime;
        public float lastX, lastY, lastZ;

        /**
         * Set by setShakeThresholds; onSensorChanged does not read these two values.
         */
        public int minCount = 5;
        public int threshold = 15;

        public AccelerometerListener() {
            super();
        }

        /**
         * Resetting lastTime to 0 makes the next sample take the measuring branch, since the time
         * difference is then the full clock value.
         */
        public void setShakeThresholds(int ticks, int samples) {
            this.minCount = ticks;
            this.threshold = samples;
            lastTime = 0;
        }

        @Override
        public void onSensorChanged(SensorEvent evt) {
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - lastTime;
            // Samples arriving within 300 ms of the last check only update the stored values
            if (timeDiff < 300) {
                lastX = evt.values[0];
                lastY = evt.values[1];
                lastZ = evt.values[2];
            } else {
                // A new window starts here; deltas are taken against the most recent stored
                // sample, which may be newer than the one at lastTime.
                lastTime = currentTime;

                float x = evt.values[0];
                float y = evt.values[1];
                float z = evt.values[2];

                float deltaX = x - lastX;
                float deltaY = y - lastY;
                float deltaZ = z - lastZ;

                lastX = x;
                lastY = y;
                lastZ = z;

                // Change magnitude per millisecond, scaled by 10000. Example: deltas (6, 8, 0)
                // give magnitude 10; over 400 ms that is 10 / 400 * 10000 = 250, which reaches the
                // threshold and fires.
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeDiff * 10000.0;
                if (speed >= 250) {
                    // Sends the current reading, not the delta.
                    GL2JNILib.accelerometerEvent(x, y, z);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }

    /**
     * Registered for ACTION_SCREEN_OFF by registerScreenOffReceiver, so turning the screen off
     * schedules notifications just as onStop does.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        public ScreenOffReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            suspendNotifications();
        }
    }

    static {
        DebugUtil.LogWarn(TAG, "load library");
        // Must precede any native call; a failure here throws UnsatisfiedLinkError and the class
        // cannot be initialised.
        System.loadLibrary("T4FEngine");
        handler = new GameHandler();
        instance = null;
    }

    /**
     * Dialog id handled by onCreateDialog; ids 1 to 7 are used as literals there.
     */
    public static final int DIALOG_PROGRESS = 10;

    public void onCreate(Bundle savedInstanceState) {
        DebugUtil.LogWarn(TAG, "GameActivity onCreate");
        super.onCreate(savedInstanceState);

        // gameLayout must be set here because startGame later adds the GL view to it.
        setContentView(R.layout.game_layout);
        gameLayout = (MyRelativeLayout) findViewById(R.id.gameLayout);

        GameLifecycle.onCreate();
    }

    public void onBackPressed() {
        // Does not call super, so Back never finishes the activity directly; the key is queued for
        // the game to handle.
        CommonUtils.queueBackKey();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DebugUtil.LogWarn(TAG, "GameActivity onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    public void onStart() {
        DebugUtil.LogWarn(TAG, "GameActivity onStart");
        GameLifecycle.onStart();

        super.onStart();
    }

    public void onStop() {
        DebugUtil.LogWarn(TAG, "GameActivity onStop");
        GameLifecycle.onStop();

        try {
            // Each step in its own try so a failure in the Lua queue does not stop notification
            // scheduling or the SDK stop calls below.
            CommonUtils.queuePauseLua();
        } catch (Exception e) {
        }

        // Does nothing if the screen-off receiver already suspended notifications.
        this.suspendNotifications();
        super.onStop();
        EventTracker.onStop();

        try {
            GooglePlusClient.getInstance().checkLoginOnStop();
        } catch (Exception e) {
            DebugUtil.LogDebug(TAG, "GooglePlusClient.getInstance() onStop Failed!!");
        }

        ExpansionUtils.Instance().onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DebugUtil.LogWarn(TAG, "GameActivity hasFocus=" + hasFocus);
    }

    public void onDestroy() {
        DebugUtil.LogWarn(TAG, "GameActivity onDestroy");
        Window win = getWindow();
        // Clears keep-screen-on before teardown so the window stops holding the screen awake.
        win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ExpansionUtils.Instance().onDestroy();
        // Releases engine resources before super.onDestroy; releaseResources tears down the
        // window's views too.
        releaseResources();
        super.onDestroy();
        EventTracker.onDestroy();

        try {
            // Runs last, after trackers have been told about the destroy.
            CommonUtils.killProcess();
        } catch (Exception e) {
        }
    }

    public void onRestart() {
        DebugUtil.LogWarn(TAG, "GameActivity onRestart");
        super.onRestart();
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void onPause() {
        // Set before the glView check so the flag is updated even before the game starts.
        this.paused = true;
        DebugUtil.LogWarn(TAG, "GameActivity onPause");
        // Before startGame there is nothing to pause and sensorManager is still null, so the block
        // is skipped.
        if (this.glView != null) {
            DebugUtil.LogWarn(TAG, "GameActivity Pause VideoEngine AudioEngine mGLView");
            // Separate try blocks keep a failure in one engine from skipping the pauses after it.
            try {
                VideoEngine.pausePlayback();
            } catch (Exception e) {
            }
            try {
                AudioEngine.pause();
            } catch (Exception e) {
            }
            try {
                this.glView.onPause();
            } catch (Exception e) {
            }
            LifecycleTracker.getInstance().onPause();
            // Unregisters the accelerometer but leaves accelerometerEnabled as it was, so resume
            // can restore it.
            this.setGameSensorsActive(false);
        }

        super.onPause();
        EventTracker.onPause();
    }

    /**
     * resumeGame does nothing before startGame has created glView. After that, it clears
     * notificationsSuspended and cancels scheduled notifications.
     */
    public void onResume() {
        this.paused = false;
        DebugUtil.LogWarn(TAG, "GameActivity onResume");
        // Runs before super.onResume, so engines and sensors restart before the framework finishes
        // resuming.
        this.resumeGame();

        LifecycleTracker.getInstance().onResume();
        super.onResume();
        EventTracker.onResume();
    }

    public String getGameTitle() {
        throw new NullPointerException();
    }

    public final void initPowerManager() {
        // Native helper is set up here, before the storage check in checkStorageMounted uses it.
        NativeHelper.init();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    public final void initUtils() {
        DebugUtil.LogInfo(TAG, "initUtils");

        // Utilities are initialised in this fixed order once per startGame; the FCM registration
        // service runs only on the gp_android channel.
        DeviceInfo.init();
        CommonUtils.init();
        NotificationUtils.init();
        VideoEngine.init();
        AudioEngine.init();
        TextInput.init();
        ExtHttpConnection.init();
        NetUtils.init();
        ChatUtils.initialize();
        FireBaseUtils.init();
        GyroUtils.Init();
        AiHelp.initAi();
        FacebookInterface.init();

        if (ChannelHelper.getChannel().equals(ChannelType.gp_android)) {
            startService(new Intent(this, FCMRegistrationIntentService.class));
        }

        LifecycleTracker.getInstance().init();
    }

    public void onStartServices() {
        // Queues a Lua resume only once the game has started, matching the pause queued in onStop.
        if (glView != null) {
            CommonUtils.queueResumeLua();
        }

        EventTracker.onStart();

        try {
            GooglePlusClient.getInstance().checkLoginOnStart();
        } catch (Exception e) {
            DebugUtil.LogDebug(TAG, "GooglePlusClient.getInstance() onStart Failed!!");
        }

        ExpansionUtils.Instance().onStart();
    }

    public final void prepareGame() {

    }

    public final void prepareAudio() {

    }

    public void vibrate() {
        if (vibrator != null) {
            // Pattern waits 20 ms, vibrates 300 ms; -1 means no repeat.
            vibrator.vibrate(new long[]{20, 300}, -1);
        } else {
            Log.d("DEBUG", "mVibrator is null!!!");
        }
    }

    public final boolean checkStorageMounted() {
        boolean canStartGame = NativeHelper.isStorageReady();

        // Shows dialog 2, whose only button runs the exit listener, so a missing storage blocks
        // start-up.
        if (!canStartGame) showDialog(2);

        return canStartGame;
    }

    /**
     * Precondition: gameLayout is set (onCreate) and the asset manager has been passed to native
     * code; runs at most once per successful initGameAndStart.
     */
    public final void startGame() {
        DebugUtil.LogDebug(TAG, "startGame");
        this.initUtils();
        // Native initialisation must finish before the GameGLView is created, since the view
        // drives the native renderer.
        GL2JNILib.preInit();
        GL2JNILib.prepare();
        GL2JNILib.init();
        this.glView = new GameGLView(this);
        this.gameLayout.addView(this.glView);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.enableHardwareAcceleration();

        // 获取传感器的控制权限
        this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // The listener exists from here on; enableAccelerometer and setAccelerometerListening need
        // startGame to have run first.
        this.accelerometerListener = new AccelerometerListener();

        // Registered once here and removed in releaseResources.
        this.registerScreenOffReceiver();

        this.gameLayout.setBackgroundDrawable(null);
        this.gameLayout.setBackgroundColor(Color.BLACK);

        System.gc();
    }

    /**
     * Reverses onPause and suspendNotifications; with no GL view it does nothing.
     */
    public final void resumeGame() {
        if (this.glView != null) {
            this.notificationsSuspended = false;
            NotificationUtils.cancelScheduledNotifications();
            VideoEngine.startPlayback();
            AudioEngine.resume();
            glView.onResume();
            // Re-registers the accelerometer only if the game last enabled it.
            this.setGameSensorsActive(true);
        }
    }

    public final void enableHardwareAcceleration() {
        if ((Build.VERSION.SDK_INT) >= 11) {
            // -1 marks that the flag could not be read, so the window is left unchanged.
            int acceleratedFlag = -1;
            try {
                Class lp = WindowManager.LayoutParams.class;
                // Reads the constant by reflection; any lookup failure is logged and leaves
                // acceleratedFlag at -1.
                Field field = lp.getField("FLAG_HARDWARE_ACCELERATED");
                acceleratedFlag = field.getInt(null);
            } catch (Exception ex) {
                DebugUtil.LogException(TAG, ex);
            }
            if (acceleratedFlag != -1) {
                DebugUtil.LogWarn(TAG, "Enabled Hardware Acceleration, acceleratedFlag: " + acceleratedFlag);
                // Mask equals value, so only that one bit is set and other window flags stay as
                // they were.
                getWindow().setFlags(acceleratedFlag, acceleratedFlag);
            }

        }

    }

    /**
     * Builds dialogs for showDialog ids: 1 asks before exit, 2 to 4 are error dialogs whose OK
     * exits, 5 and 6 offer a billing help link, 7 confirms a purchase, 10 is a spinner.
     */
    public Dialog onCreateDialog(int id, Bundle args) {

        switch (id) {
            case 1:
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                alertBuilder.setMessage(R.string.dialog_msg_exit_game);
                alertBuilder.setPositiveButton(R.string.yes, this.createExitListener());
                alertBuilder.setNegativeButton(R.string.no, null);
                return alertBuilder.create();
            case 2:
                return createErrorDialog(R.string.dialog_msg_need_mount_sd);
            case 3:
                return createErrorDialog(R.string.dialog_msg_sd_space_not_enough);
            case 4:
                return createErrorDialog(R.string.dialog_msg_unzip_failed);
            case 5:
                return createAlertDialog(R.string.dialog_title_cannot_connect, R.string.dialog_msg_cannot_connect);
            case 6:
                return createAlertDialog(R.string.dialog_title_billing_not_supported, R.string.dialog_msg_billing_not_supported);
            case 7:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                dialogBuilder.setMessage(R.string.dialog_msg_payment_purchased);
                dialogBuilder.setPositiveButton(R.string.ok, null);
                dialogBuilder.setCancelable(false);
                return dialogBuilder.create();
            case DIALOG_PROGRESS:
                return createProgressDialog();
            default:
                return super.onCreateDialog(id, args);
        }
    }

    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Both handlers receive every result, lifecycle first.
        GameLifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 9001 to 9003, 9005 and 9006 go to GooglePlusClient; any other code goes to
        // EventTracker.
        switch (requestCode) {
            case 9006:
            case 9005:
            case 9003:
            case 9002:
            case 9001:
                DebugUtil.LogDebug(TAG, "GooglePlusClient.getInstance().handleActivityResult");
                GooglePlusClient.getInstance().handleActivityResult(requestCode, resultCode, data);
                break;
            default:
                EventTracker.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void copyCacertToStorage()
    {
        String docPath = CommonUtils.getGameRootPath();
        DebugUtil.LogDebug(TAG, "copyPemToInnerStorage docPath" + docPath);
        try
        {
            // An existing copy is deleted so the asset is always written fresh.
            File afile = new File(docPath + "/cacert.pem");
            if (afile.exists())
            {
                afile.delete();
            }
            File newPemFile = new File(docPath + "/cacert.pem");
            (new File(docPath)).mkdirs();
            InputStream is = getAssets().open("cacert.pem");
            OutputStream os = new FileOutputStream(newPemFile);

            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop; data is copied in 1 KB
            // chunks.
            while((length = is.read(buffer)) > 0){
                os.write(buffer, 0, length);
            }

            is.close();
            os.close();
        }
        catch (IOException ioexception)
        {
            DebugUtil.LogInfo(TAG, "copyPemToInnerStorage failed");
            DebugUtil.LogException(TAG, ioexception);
        }
    }

    public void onGameInit() {
        throw new NullPointerException();
    }


    public final DialogInterface.OnClickListener createExitListener() {
        return new ExitDialogClickListener(this);
    }

    public final Dialog createProgressDialog() {
        // Local to the managed dialog 10; it is not stored in the progressDialog field, so
        // updateUnzipProgress does not reach it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public final DialogInterface.OnClickListener createBillingHelpListener() {
        // Locale tokens in the help URL string are filled in before parsing.
        Uri learnMoreUri = Uri.parse(replaceLocaleTokens(
                getString(R.string.google_billing_help_url)));

        return new BillingHelpClickListener(this, learnMoreUri);
    }

    public void initGameAndStart() {
        this.prepareGame();
        this.initPowerManager();
        this.prepareAudio();
        // Native code gets the asset manager before the storage check and before startGame.
        this.setAssetManager(this.getAssets());
        // Everything below runs only when storage is ready; otherwise the error dialog from
        // checkStorageMounted is the only result.
        if (this.checkStorageMounted()) {
            DebugUtil.LogWarn(TAG, "canStartGame");
            this.startGame();
            // IDs are passed before EventTracker.onCreate, which follows startGame.
            EventTracker.setCustomerUID(CommonUtils.getUDID());
            EventTracker.setAndroidIDData(CommonUtils.getAndroidId());

            try {
                EventTracker.onCreate(this);
            } catch (Exception exception) {
                DebugUtil.LogDebug(TAG, exception.getMessage());
            }
            try {
                GooglePlusClient.getInstance().init(this);
            } catch (Exception e) {
                DebugUtil.LogDebug(TAG, "GooglePlusClient.getInstance() Failed!!");
            }

            this.onGameInit();
            // Copied after onGameInit returns.
            copyCacertToStorage();
        }
    }

    public final AlertDialog createErrorDialog(int messageId) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertBuilder.setTitle(R.string.sorry);
        // No cancel, so the only way out is OK, which runs the exit listener.
        alertBuilder.setIcon(android.R.drawable.stat_notify_sdcard_usb);
        alertBuilder.setMessage(messageId);
        alertBuilder.setPositiveButton(R.string.ok, this.createExitListener());
        alertBuilder.setCancelable(false);
        return alertBuilder.create();
    }

    public final AlertDialog createAlertDialog(int titleId, int messageId) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertBuilder.setTitle(titleId);
        alertBuilder.setIcon(android.R.drawable.stat_sys_warning);
        alertBuilder.setMessage(messageId);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.ok, null);
        // The negative button opens the billing help link rather than cancelling.
        alertBuilder.setNegativeButton(R.string.learn_more, this.createBillingHelpListener());
        return alertBuilder.create();
    }

    /**
     * Deactivation always stops listening; activation restores what enableAccelerometer last asked
     * for.
     */
    public void setGameSensorsActive(boolean active) {
        if (active) {
            this.setAccelerometerListening(this.accelerometerEnabled);
        } else {
            this.setAccelerometerListening(false);
        }

    }

    public void setAccelerometerListening(boolean enabled) {
        // Always unregisters first, so repeated enables never register the listener twice.
        this.sensorManager.unregisterListener(this.accelerometerListener);
        if (enabled) {
            this.sensorManager.registerListener(this.accelerometerListener, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

    }

    /**
     * Callable only after startGame; the flag is stored last so resumeGame can restore the same
     * state.
     */
    public void enableAccelerometer(boolean enabled, int thresholdCount, int thresholdSamples) {
        DebugUtil.LogDebug(TAG, "enableAccelerometer " + enabled + ": " + thresholdCount + "  " + thresholdSamples);
        this.accelerometerListener.setShakeThresholds(thresholdCount, thresholdSamples);
        this.setAccelerometerListening(enabled);
        this.accelerometerEnabled = enabled;
    }

    public void suspendNotifications() {
        // Repeat calls from onStop and screen-off are ignored until resumeGame clears the flag.
        if (notificationsSuspended) {
            return;
        }

        notificationsSuspended = true;
        NotificationUtils.scheduleNotifications();
        NotificationUtils.resetNotificationCounter();
    }

    public final void registerScreenOffReceiver() {
        screenOffReceiver = new ScreenOffReceiver();

        IntentFilter filter =
                new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);
    }

    public final void unregisterScreenOffReceiver() {
        // Null check and reset make repeated calls harmless.
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    public final void releaseResources() {
        if (ChannelHelper.getChannel().equals(ChannelType.gp_android)) {
        }

        this.unregisterScreenOffReceiver();
        // Sensor fields are cleared; later onPause calls skip sensor work because glView is also
        // cleared below.
        this.accelerometerListener = null;
        this.sensorManager = null;
        this.accelerometer = null;
        // Each release runs in its own try so one failing engine does not skip the rest.
        try {
            VideoEngine.stopPlayback();
        } catch (Exception e) {
        }
        try {
            AudioEngine.purge();
        } catch (Exception e) {
        }
        try {
            TextInput.purge();
        } catch (Exception e) {
        }
        try {
            DeviceInfo.purge();
        } catch (Exception e) {
        }
        try {
            NativeHelper.release();
        } catch (Exception e) {
        }
        try {
            CommonUtils.queueReleaseJni();
        } catch (Exception e) {
        }
        try {
            NotificationUtils.destroy();
        } catch (Exception e) {
        }
        // After this the getGLView methods return 0 and pause/resume skip engine work.
        instance = null;
        this.glView = null;
        handler = null;
        this.gameLayout = null;

        try {
            // Clears the window's first child view; any failure, such as a different view tree, is
            // ignored.
            ViewGroup mainView = (ViewGroup) ((ViewGroup) this.getWindow()
                    .getDecorView()).getChildAt(0);
            mainView.destroyDrawingCache();
            mainView.removeAllViews();
        } catch (Exception e) {
        }

        System.gc();
    }

    @Override
    public void onServiceConnected(Messenger messenger) {
        // All three downloader callbacks go straight to the ExpansionUtils singleton.
        ExpansionUtils.Instance().onServiceConnected(messenger);
    }

    @Override
    public void onDownloadStateChanged(int code) {
        ExpansionUtils.Instance().onDownloadStateChanged(code);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo message) {
        ExpansionUtils.Instance().onDownloadProgress(message);
    }

    public int getGLViewWidthChange() {
        // Returns 0 before startGame and after releaseResources, when glView is null.
        return this.glView != null ? this.glView.getWidthChange() : 0;
    }

    public int getGLViewHeightChange() {
        return this.glView != null ? this.glView.getHeightChange() : 0;
    }

    public int getGLViewHeightOriginal() {
        return this.glView != null ? this.glView.getHeightOriginal() : 0;
    }

    public MyRelativeLayout getGameLayout() {
        return gameLayout;
    }

    /**
     * Fills %lang% and %region% from the default locale. Example: "%lang%-%region%" becomes
     * "en-us" for en_US; with an empty country, as for plain "fr", the region falls back to the
     * language, giving "fr-fr".
     */
    public final String replaceLocaleTokens(String urlPattern) {
        if (urlPattern.contains("%lang%") || urlPattern.contains("%region%")) {
            Locale defaultLocale = Locale.getDefault();
            String language = defaultLocale.getLanguage().toLowerCase();
            String fallbackRegion = language;
            String region = defaultLocale.getCountry().length() == 0
                    ? fallbackRegion
                    : defaultLocale.getCountry().toLowerCase();
            urlPattern = urlPattern.replace("%lang%", language).replace("%region%", region);
        }

        return urlPattern;
    }

    public final void updateUnzipProgress(int progress) {
        // Does nothing unless showUnzipProgress has created the dialog and it has not been
        // dismissed.
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(
                    String.format(getString(R.string.dialog_msg_unzipping_file), progress));
        }
    }

    public final void dismissProgressDialog(){
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            // Nulling makes later progress updates and repeated dismisses no-ops.
            this.progressDialog = null;
        }
    }

    public final void showUnzipProgress(){
        // Replaces any earlier reference without dismissing it.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setTitle(R.string.dialog_title_unzipping_file);
        // Sets the initial message with 0 before the dialog is shown.
        this.updateUnzipProgress(0);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

}
