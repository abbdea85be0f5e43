/*
 * Singleton facade through which a game drives a channel SDK: init, login, logout, payment, role
 * reporting, exit, and forwarding of Android activity lifecycle events. Most action methods first
 * store the caller's callback in a field, usually wrapped in a listener adapter, then post work to
 * the main thread with Utils.runOnMainThread and delegate to the IFactoryBase taken from
 * MiddleUtils when the singleton is built. The getters at the end return those stored listeners
 * and extra-info strings. Lifecycle methods call the factory's lifecycle handler first and then
 * each IPluginActivityLifecycle plugin through PluginManager. Exceptions thrown while scheduling
 * or delegating are caught and handed to ErrorUtils.printExceptionInfo instead of reaching the
 * caller.
 */
package com.prirarel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.prirarel.base.IFactoryBase;
import com.prirarel.bean.OrderInfo;
import com.prirarel.bean.RoleInfo;
import com.prirarel.bean.SwitchLoginUser;
import com.prirarel.bean.UserInfo;
import com.prirarel.error.ErrorUtils;
import com.prirarel.listener.CommonListener;
import com.prirarel.listener.ExitListener;
import com.prirarel.listener.IAntiAddictionListener;
import com.prirarel.listener.ICommonListener;
import com.prirarel.listener.IExitListener;
import com.prirarel.listener.IInitListener;
import com.prirarel.listener.ILoginInitListener;
import com.prirarel.listener.ILoginListener;
import com.prirarel.listener.ILoginRefreshTokenListener;
import com.prirarel.listener.ILogoutListener;
import com.prirarel.listener.IMustUpdateListener;
import com.prirarel.listener.IPayBuyItemListener;
import com.prirarel.listener.IPayInitListener;
import com.prirarel.listener.IPayProductListListener;
import com.prirarel.listener.IRejectPrivacyListener;
import com.prirarel.listener.ISwitchAccountListener;
import com.prirarel.listener.InitListener;
import com.prirarel.listener.LoginListener;
import com.prirarel.listener.LogoutListener;
import com.prirarel.listener.PayListener;
import com.prirarel.listener.SwitchAccountListener;
import com.prirarel.plugin.IPluginActivityLifecycle;
import com.prirarel.plugin.IPluginStatistics;
import com.prirarel.plugin.PluginManager;
import com.prirarel.plugin.PurchaseInfo;
import com.prirarel.utils.ConfigUtils;
import com.prirarel.utils.MiddleUtils;
import com.prirarel.utils.Utils;

import java.util.ArrayList;

/**
 * TgsSdk
 * 与外部交互接口
 */
public class TgsSdk {
    /**
     * Tag used by most log calls here; Login and LoginRefreshToken log under "Unity" instead.
     */
    private static final String LOG_TAG = "sdkTgs.frame";

    /**
     * Volatile is required by the double-checked locking in getInstance, so that a thread reading
     * a non-null value also sees the fields the constructor set.
     */
    private volatile static TgsSdk instance;

    /**
     * Read only once, in the constructor. If MiddleUtils returns null at that moment, every
     * delegating method below skips its call through the null checks, and because the singleton is
     * never rebuilt the factory is never fetched again.
     */
    private IFactoryBase factoryBase = null;

    /**
     * The setters wrap these in adapter classes (InitListener, LoginListener and so on). The
     * listeners set from setAntiAddictionListener onward are stored exactly as given, so those
     * fields can stay null.
     */
    private IInitListener initListener = null;
    private ILoginListener loginListener = null;
    /**
     * Typed as ILoginListener although it is set from an ISwitchAccountListener; the
     * SwitchAccountListener wrapper is what lets it be stored here.
     */
    private ILoginListener switchAccountListener = null;
    private ILogoutListener logoutListener = null;

    private IPayBuyItemListener payListener = null;
    private IExitListener exitListener = null;
    private ICommonListener commonListener = null;
    private IAntiAddictionListener addictionListener = null;
    private IMustUpdateListener mustUpdateListener = null;
    private IRejectPrivacyListener rejectPrivacyListener = null;
    private IPayProductListListener payProductListListener = null;

    /**
     * Start empty and change only through setChannelMsg, SetLoginExtraInfo and SetPayExtraInfo;
     * this class itself only hands them back through getters.
     */
    private String channelMsg = "";
    private String loginExtraInfo = "";
    private String payExtraInfo = "";

    /**
     * Private, so getInstance is the only way to obtain an instance and the factory lookup happens
     * at most once.
     */
    private TgsSdk() {
        factoryBase = MiddleUtils.getInstance().getFactoryBase();

    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each building their own instance.
     */
    public static TgsSdk getInstance() {
        if (instance == null) {
            synchronized (TgsSdk.class) {
                if (instance == null) {
                    instance = new TgsSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the static instance for chaining; it is the same object as this because only
     * getInstance creates one. A new wrapper is made on every call, even for a null argument, so
     * the field is non-null afterwards and the previous listener is replaced.
     */
    public TgsSdk setInitListener(IInitListener l) {
        this.initListener = new InitListener(l);
        return instance;
    }

    public TgsSdk setLoginListener(ILoginListener l) {
        this.loginListener = new LoginListener(l);
        return instance;
    }

    public TgsSdk setSwitchAccountListener(ISwitchAccountListener l) {
        this.switchAccountListener = new SwitchAccountListener(l);
        return instance;
    }

    public TgsSdk setLogoutListener(ILogoutListener l) {
        this.logoutListener = new LogoutListener(l);
        return instance;
    }

    public TgsSdk setPayListener(IPayBuyItemListener l) {
        this.payListener = new PayListener(l);
        return instance;
    }

    public TgsSdk setExitListener(IExitListener l) {
        this.exitListener = new ExitListener(l);
        return instance;
    }

    public TgsSdk setCommonListener(ICommonListener l) {
        this.commonListener = new CommonListener(l);
        return instance;
    }

    /**
     * Stored unwrapped, unlike the listeners above, so passing null clears it.
     */
    public TgsSdk setAntiAddictionListener(IAntiAddictionListener l) {
        this.addictionListener = l;
        return instance;
    }

    public TgsSdk setMustUpdateListener(IMustUpdateListener l) {
        this.mustUpdateListener = l;
        return instance;
    }

    public TgsSdk setRejectPrivacyListener(IRejectPrivacyListener l) {
        this.rejectPrivacyListener = l;
        return instance;
    }

    public TgsSdk setPayProductListListener(IPayProductListListener l) {
        this.payProductListListener = l;
        return instance;
    }

    /**
     * The listener is stored synchronously, before the main-thread task is posted, so it is
     * already in place when the channel SDK starts its init.
     */
    public void Init(final Activity mainActivity, final IInitListener callback) {
        try {
            setInitListener(callback);
            Utils.runOnMainThread(() -> {
                // A null activity is only logged: channel init is skipped and the callback is not
                // told of the failure.
                if (mainActivity == null) {
                    Log.d(LOG_TAG, "init but activity is null error");
                    return;
                }
                MiddleUtils.getInstance().setInitActivity(mainActivity);
                // Records landscape only when the orientation equals ORIENTATION_LANDSCAPE;
                // portrait or undefined orientation stores false.
                MiddleUtils.getInstance().setIsLandScape(mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                if (factoryBase != null)
                    factoryBase.getSdk().init(mainActivity);
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Does not involve the channel SDK. It only posts the callback's onSuccess to the main thread,
     * and a null callback is ignored.
     */
    public void LoginInit(final Activity mainActivity, final ILoginInitListener callback) {
        try {
            Utils.runOnMainThread(() -> {
                Log.d(LOG_TAG, "channel login init.");
                if (callback != null) callback.onSuccess();
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void Login(final Activity mainActivity, final ILoginListener callback) {
        try {
            // getCcn trims the MiddleUtils value, so a failure there is caught by the surrounding
            // try before the listener is stored.
            Log.d("Unity", "登陆 " + mainActivity + " ccn=" + getCcn());
            setLoginListener(callback);
            Utils.runOnMainThread(() -> {
                Log.d(LOG_TAG, "channel login");
                if (factoryBase != null)
                    factoryBase.getUser().login(mainActivity);
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Stores the logout listener, then asks the channel user module to log out on the main thread.
     */
    public void Logout(final Activity mainActivity, final ILogoutListener callback) {
        try {
            setLogoutListener(callback);
            Utils.runOnMainThread(() -> {
                if (factoryBase != null)
                    factoryBase.getUser().logout(mainActivity);
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Always reports failure, synchronously on the calling thread and without posting to the main
     * thread. A null callback makes this a no-op apart from the log line.
     */
    public void LoginRefreshToken(final Activity mainActivity, final ILoginRefreshTokenListener callback) {
        Log.d("Unity", "刷新登陆token " + mainActivity + " " + callback);
        if (callback != null) {
            callback.onFailed("Not support refresh token.");
        }
    }

    /**
     * Like LoginInit, it succeeds immediately on the main thread without contacting the channel
     * pay module.
     */
    public void PayInit(final Activity mainActivity, final IPayInitListener callback) {
        try {
            Utils.runOnMainThread(() -> {
                Log.d(LOG_TAG, "PayInit");
                if (callback != null) callback.onSuccess();
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * The product-list callback is stored unwrapped, then the given product ids go to the channel
     * pay module on the main thread.
     */
    public void PayProductList(final Activity mainActivity, final ArrayList<String> mProductList, final IPayProductListListener callback) {
        try {
            setPayProductListListener(callback);
            Utils.runOnMainThread(() -> {
                Log.d(LOG_TAG, "PayProductList");
                if (factoryBase != null)
                    factoryBase.getPay().getProductList(mainActivity, mProductList);
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * The callback is wrapped in PayListener before the order is handed to the channel pay module.
     */
    public void PayBuyItem(final Activity mainActivity, final OrderInfo orderInfo, final IPayBuyItemListener callback) {
        try {
            setPayListener(callback);
            Utils.runOnMainThread(() -> {
                Log.d(LOG_TAG, "PayBuyItem");
                if (factoryBase != null)
                    factoryBase.getPay().pay(mainActivity, orderInfo);
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Passes the payload string unchanged to the channel pay module's consumePurchase.
     */
    public void PayConsume(final Activity mainActivity, final String mDeveloperPayload) {
        try {
            Utils.runOnMainThread(() -> {
                Log.d(LOG_TAG, "PayConsume");
                if (factoryBase != null)
                    factoryBase.getPay().consumePurchase(mainActivity, mDeveloperPayload);
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Asks the channel pay module on the main thread to query purchases for the activity.
     */
    public void QueryPurchase(final Activity mainActivity, final String productType) {
        try {
            Utils.runOnMainThread(() -> {
                Log.d(LOG_TAG, "PayConsume");
                if (factoryBase != null)
                    factoryBase.getPay().queryPurchase(mainActivity);
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Action code 1 in submitRoleInfo.
     */
    public void enterGame(final Activity activity, final RoleInfo roleInfo) {
        submitRoleInfo(activity, roleInfo, 1);
    }

    /**
     * Action code 2 in submitRoleInfo.
     */
    public void createNewRole(final Activity activity, final RoleInfo roleInfo) {
        submitRoleInfo(activity, roleInfo, 2);
    }

    /**
     * Action code 3 in submitRoleInfo.
     */
    public void roleLevelUp(final Activity activity, final RoleInfo roleInfo) {
        submitRoleInfo(activity, roleInfo, 3);
    }

    /**
     * The login check runs inside the posted task, on the main thread, not at call time. If
     * getUserInfo returns null, either because MiddleUtils has no user or because it threw, the
     * role data is logged as rejected and dropped.
     */
    public void submitRoleInfo(final Activity activity, final RoleInfo roleInfo, final int action) {
        try {
            Utils.runOnMainThread(() -> {
                if (getUserInfo() == null) {
                    Log.e(LOG_TAG, "用户未登录，无法上传角色");
                    return;
                }
                if (factoryBase != null)
                    factoryBase.getUser().submitRoleInfo(activity, roleInfo, action);
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * The exit listener is stored first; whether a dialog appears is left to the channel SDK, see
     * IsChannelHasExitDialog.
     */
    public void Exit(final Activity mainActivity, final IExitListener callback) {
        try {
            setExitListener(callback);
            Utils.runOnMainThread(() -> {
                if (factoryBase != null)
                    factoryBase.getSdk().exit(mainActivity);
            });
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 渠道标识
     */
    public int getChannelId() {
        // Read from MiddleUtils, while getCi reads ConfigUtils; the two come from different
        // sources.
        return MiddleUtils.getInstance().getChannelId();
    }

    /**
     * 标识
     */
    public int getCi() {
        return (ConfigUtils.getInstance().getChannelId());
    }

    /**
     * 渠道名
     */
    public String getChannelName() {
        // No try block here, so a null name from MiddleUtils causes a NullPointerException on trim
        // that reaches the caller; getCcn behaves the same way.
        return MiddleUtils.getInstance().getChannelName().trim();
    }

    public String getCcn() {
        return MiddleUtils.getInstance().getCcn().trim();
    }

    /**
     * 渠道sdk版本
     */
    public String getChannelSdkVersionName() {
        return MiddleUtils.getInstance().getChannelSdkVersion();
    }

    /**
     * 用户信息
     */
    public UserInfo getUserInfo() {
        // Returns null either when MiddleUtils has no user or when the lookup throws, and callers
        // cannot tell which.
        try {
            return MiddleUtils.getInstance().getUserInfo();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return null;
    }

    public String getCustomParams(final String key) {
        try {
            // Both the key and the value are trimmed; for example " appId " looks up "appId". A
            // null key, a null value or any lookup failure yields "".
            return MiddleUtils.getInstance().getConfigValue(key.trim()).trim();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return "";
    }

    public boolean IsChannelHasExitDialog() {
        try {
            // False when there is no factory or when the query throws.
            if (factoryBase != null)
                return factoryBase.getSdk().isChannelHasExitDialog();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return false;
    }

    /**
     * Returns a boxed Boolean; the fallback false is autoboxed on exception.
     */
    public Boolean isLandScape() {
        try {
            return MiddleUtils.getInstance().isLandScape();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return false;
    }

    public void onCreate(Activity activity) {
        Log.d(LOG_TAG, "onCreate");
        try {
            // Each created activity replaces the init activity that MiddleUtils holds, so it
            // follows the most recent onCreate and not only Init.
            MiddleUtils.getInstance().setInitActivity(activity);
            if (factoryBase != null)
                factoryBase.getLifecycle().onCreate(activity);
            // Plugins run after the factory handler in the same try, so an exception from the
            // factory skips all plugins for this event. The other lifecycle methods below follow
            // the same order and rule.
            PluginManager.getInstance().invokePlugins(module -> module.onCreate(activity), IPluginActivityLifecycle.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onStart(Activity activity) {
        Log.d(LOG_TAG, "onStart");
        try {
            if (factoryBase != null)
                factoryBase.getLifecycle().onStart(activity);
            PluginManager.getInstance().invokePlugins(module -> module.onStart(activity), IPluginActivityLifecycle.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onResume(Activity activity) {
        Log.d(LOG_TAG, "onResume");
        try {
            if (factoryBase != null)
                factoryBase.getLifecycle().onResume(activity);
            PluginManager.getInstance().invokePlugins(module -> module.onResume(activity), IPluginActivityLifecycle.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onPause(Activity activity) {
        Log.d(LOG_TAG, "onPause");
        try {
            if (factoryBase != null)
                factoryBase.getLifecycle().onPause(activity);
            PluginManager.getInstance().invokePlugins(module -> module.onPause(activity), IPluginActivityLifecycle.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onStop(Activity activity) {
        Log.d(LOG_TAG, "onStop");
        try {
            if (factoryBase != null)
                factoryBase.getLifecycle().onStop(activity);
            PluginManager.getInstance().invokePlugins(module -> module.onStop(activity), IPluginActivityLifecycle.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onRestart(Activity activity) {
        Log.d(LOG_TAG, "onRestart");
        try {
            if (factoryBase != null)
                factoryBase.getLifecycle().onRestart(activity);
            PluginManager.getInstance().invokePlugins(module -> module.onRestart(activity), IPluginActivityLifecycle.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(LOG_TAG, "onNewIntent");
        try {
            if (factoryBase != null)
                factoryBase.getLifecycle().onNewIntent(activity, intent);
            PluginManager.getInstance().invokePlugins(module -> module.onNewIntent(activity, intent), IPluginActivityLifecycle.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult");
        try {
            if (factoryBase != null)
                factoryBase.getLifecycle().onActivityResult(activity, requestCode, resultCode, data);
            PluginManager.getInstance().invokePlugins(module -> module.onActivityResult(activity, requestCode, resultCode, data), IPluginActivityLifecycle.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] results) {
        Log.d(LOG_TAG, "onRequestPermissionsResult");
        try {
            if (factoryBase != null)
                factoryBase.getLifecycle().onRequestPermissionsResult(activity, requestCode, permissions, results);
            PluginManager.getInstance().invokePlugins(module -> module.onRequestPermissionsResult(activity, requestCode, permissions, results), IPluginActivityLifecycle.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onConfigurationChanged(final Activity activity, final Configuration newConfig) {
        Log.d(LOG_TAG, "onConfigurationChanged");
        try {
            if (factoryBase != null)
                factoryBase.getLifecycle().onConfigurationChanged(activity, newConfig);
            PluginManager.getInstance().invokePlugins(module -> module.onConfigurationChanged(activity, newConfig), IPluginActivityLifecycle.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void onDestroy(Activity activity) {
        Log.d(LOG_TAG, "onDestroy");
        try {
            if (factoryBase != null)
                factoryBase.getLifecycle().onDestroy(activity);
            PluginManager.getInstance().invokePlugins(module -> module.onDestroy(activity), IPluginActivityLifecycle.class);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Static pass-through to MiddleUtils; it does not use the singleton or store the listener.
     */
    public static void huLogin(final Activity activity, final UserInfo bean,final ILoginListener listener) {
        MiddleUtils.getInstance().doHuLogin(activity, bean, listener);
    }

    public SwitchLoginUser getSwitchLoginUser() {
        return MiddleUtils.getInstance().getSwitchLoginUser();
    }

    public static String getChannelIdentifier() {
        return ConfigUtils.getInstance().getChannelIdentifier();
    }

    /**
     * Sends the registration to every IPluginStatistics plugin. There is no try here, so a plugin
     * exception reaches the caller.
     */
    public static void logRegister(String accountId, String way) {
        PluginManager.getInstance().invokePlugins(module -> module.logRegister(accountId, way), IPluginStatistics.class);
    }

    public static void logPurchase(String orderID, String productType, String productName, String productID, int count, String channel, String currency, int price, boolean success) {
        // One PurchaseInfo is built and the same object is passed to every statistics plugin, so a
        // plugin that changes its fields affects those that run after it.
        PurchaseInfo info = new PurchaseInfo();
        info.orderID = orderID;
        info.productType = productType;
        info.productName = productName;
        info.productID = productID;
        info.count = count;
        info.channel = channel;
        info.currency = currency;
        info.price = price;
        info.success = success;
        PluginManager.getInstance().invokePlugins(module -> module.logPurchase(info), IPluginStatistics.class);
    }

    /**
     * The activity is not used; each call overwrites the previous value, including with null.
     */
    public void SetLoginExtraInfo(final Activity mainActivity, String mParam) {
        loginExtraInfo = mParam;
    }

    public void SetPayExtraInfo(final Activity mainActivity, String mParam) {
        payExtraInfo = mParam;
    }

    /**
     * Plain accessors for the state kept above; they return whatever was last set, or null for
     * listeners never set.
     */
    public IAntiAddictionListener getAntiAddictionListener() {
        return addictionListener;
    }

    public String getChannelMsg() {
        return channelMsg;
    }

    public ICommonListener getCommonListener() {
        return commonListener;
    }

    public IExitListener getExitListener() {
        return exitListener;
    }

    public IInitListener getInitListener() {
        return initListener;
    }

    public String getLoginExtraInfo() {
        return loginExtraInfo;
    }

    public ILoginListener getLoginListener() {
        return loginListener;
    }

    public ILogoutListener getLogoutListener() {
        return logoutListener;
    }

    public IMustUpdateListener getMustUpdateListener() {
        return mustUpdateListener;
    }

    public String getPayExtraInfo() {
        return payExtraInfo;
    }

    public IPayBuyItemListener getPayListener() {
        return payListener;
    }

    public IPayProductListListener getPayProductListListener() {
        return payProductListListener;
    }

    public IRejectPrivacyListener getRejectPrivacyListener() {
        return rejectPrivacyListener;
    }

    public ILoginListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    /**
     * The only writer of channelMsg in this class; getChannelMsg returns it unchanged.
     */
    public void setChannelMsg(String channelMsg) {
        this.channelMsg = channelMsg;
    }
}
