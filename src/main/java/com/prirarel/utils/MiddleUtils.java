/*
 * Holds process-wide SDK state in a lazily created singleton and sends work to a factory object
 * whose class is picked by configuration and loaded by name. Callers share login, role, switch,
 * ban and push state through its getters and setters. The switch queries treat a missing
 * SwitchInfo as off. Channel lookups read ConfigUtils, and one channel value triggers a reflective
 * lookup in an optional class. Scanning and event reporting are reached only through reflection,
 * so if those classes are absent the failure is logged rather than thrown. Until onApplicationInit
 * runs, the target SDK level stays at its Lollipop default.
 */
package com.prirarel.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.prirarel.base.IFactoryBase;
import com.prirarel.bean.RoleInfo;
import com.prirarel.bean.SwitchInfo;
import com.prirarel.bean.SwitchLoginUser;
import com.prirarel.bean.UserInfo;
import com.prirarel.error.ErrorUtils;
import com.prirarel.listener.ILoginListener;
import com.prirarel.listener.IResultListener;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class MiddleUtils {

    private static final String TAG = "sdkTgs.mus";
    /**
     * Marked volatile so that, under double-checked locking, no thread sees a reference to a
     * partly constructed instance.
     */
    private static volatile MiddleUtils instance;
    /**
     * Set once, in the constructor. It is null if the class lookup or instantiation failed, and
     * then the methods that call it fall into their catch blocks.
     */
    private IFactoryBase factoryBase = null;
    private UserInfo userInfo = null;                   //登录hu返回userData
    private RoleInfo roleInfo = null;                   //角色上报参数
    private boolean isLandScape = false;                //游戏横屏标识: true:横屏, false竖屏

    private SwitchInfo switchLoginPrompt = null;        //提示帐号是否禁用
    private SwitchInfo switchLoginInfo = null;          //登录开关信息
    private SwitchInfo switchPayInfo = null;            //支付开关信息
    private SwitchInfo singleSwitchLoginInfo = null;    //单列标识
    private boolean isCheckPay = false;                 //是否检测支付结果
    private Activity initActivity = null;               //保存游戏入口Activity

    private String mPackageName = "";                   //包名
    private String httpAesKey = "";                     //aes密钥
    private String httpAesKeyIndex = "";                //aeskey index
    private boolean initFailedInvoked = false;          //主动初始化时是否使用过登录
    private boolean isLoginFailedReported = false;  //是否登录失败已经上报,只上报一次
    /**
     * Keeps this default until onApplicationInit copies the app's own target SDK;
     * isTargetSdkVersionUpP compares against it.
     */
    private int targetSdkVersion = android.os.Build.VERSION_CODES.LOLLIPOP;
    private boolean isHuKicking = false;                //进入被踢流程

    private final static int NEW_ADD_FORBIDDEN = 1;     //新增封禁

    private JSONObject passConfObj;                     //过审处理

    private int payIdStatus = 0;                        //是否需要应用商入口自传订单, 0: 不传 1 ：传HUS订单 2 传CHS渠道订单

    private JSONObject pushRegIdObj;                    //推送RegID

    private SwitchLoginUser switchLoginUser = null;     //切换账号单个 封装

    private SwitchInfo forbiddenLogin;//登录封禁
    private SwitchInfo forbiddenPay;//支付封禁

    private boolean isInitOaidLibSuccess = true;        //是否初始化OAID库成功

    private boolean isNeedActive = false;               //是否需要激活,首次为true, 非首次为false

    public IFactoryBase getFactoryBase() {
        return factoryBase;
    }

    public Activity getInitActivity() {
        return initActivity;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public JSONObject getPassConfObj() {
        return passConfObj;
    }

    public int getPayIdStatus() {
        return payIdStatus;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public SwitchLoginUser getSwitchLoginUser() {
        return switchLoginUser;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isCheckPay() {
        return isCheckPay;
    }

    /**
     * Returns the stored ban object itself, not a boolean; it is null until setForbiddenLogin
     * stores one.
     */
    public SwitchInfo isForbiddenLogin() {
        return forbiddenLogin;
    }

    public SwitchInfo isForbiddenPay() {
        return forbiddenPay;
    }

    public boolean isHuKicking() {
        return isHuKicking;
    }

    public boolean isInitFailedInvoked() {
        return initFailedInvoked;
    }

    public boolean isInitOaidLibSuccess() {
        return isInitOaidLibSuccess;
    }

    public boolean isLandScape() {
        return isLandScape;
    }

    public boolean isNeedActive() {
        return isNeedActive;
    }

    /**
     * For example, a target of 28 gives true and 27 gives false. Before onApplicationInit runs,
     * the Lollipop default gives false.
     */
    public boolean isTargetSdkVersionUpP() {
        return targetSdkVersion >= Build.VERSION_CODES.P;
    }

    public void setForbiddenLogin(SwitchInfo forbiddenLogin) {
        this.forbiddenLogin = forbiddenLogin;
    }

    public void setForbiddenPay(SwitchInfo forbiddenPay) {
        this.forbiddenPay = forbiddenPay;
    }

    public void setHuKicking(boolean huKicking) {
        isHuKicking = huKicking;
    }

    public void setInitActivity(Activity initActivity) {
        this.initActivity = initActivity;
    }

    public void setInitFailedInvoked(boolean initFailedInvoked) {
        this.initFailedInvoked = initFailedInvoked;
    }

    public void setInitOaidLibSuccess(boolean initOaidLibSuccess) {
        isInitOaidLibSuccess = initOaidLibSuccess;
    }

    public void setIsLandScape(boolean isLandscape) {
        this.isLandScape = isLandscape;
    }

    public void setNeedActive(boolean needActive) {
        isNeedActive = needActive;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setPassConfObj(JSONObject passConfObj) {
        this.passConfObj = passConfObj;
    }

    public void setPayIdStatus(int payIdStatus) {
        this.payIdStatus = payIdStatus;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void setSwitchLoginPrompt(SwitchInfo switchLoginPrompt) {
        this.switchLoginPrompt = switchLoginPrompt;
    }

    public void setSwitchLoginUser(SwitchLoginUser switchLoginUser) {
        this.switchLoginUser = switchLoginUser;
    }

    public void setTargetSdkVersion(int targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     *构造方法
     */
    private MiddleUtils() {
        try {
            String factoryClassName = ConfigUtils.getInstance().getFactoryMiddle();
            // The class name is the prefix, then the configured middle name, then the suffix. Any
            // failure (missing class, no accessible no-arg constructor, wrong type) is logged and
            // leaves factoryBase null; getInstance still returns.
            String factoryClass = EncryptUtils.getFactoryPrefix()+factoryClassName + EncryptUtils.getFactorySuffix();
            factoryBase = (IFactoryBase) Class.forName(factoryClass).newInstance();
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
            factoryBase = null;
        }
    }

    /**
     * 双重校验锁式（Double Check）创建单例
     * @return
     */
    public static MiddleUtils getInstance(){
        // The outer check skips locking once the instance exists. The inner check, under the lock,
        // stops two threads that both saw null from each creating an instance.
        if(instance == null){
            synchronized (MiddleUtils.class){
                if(instance == null){
                    instance = new MiddleUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 应用入口
     * @param context
     */
    public void onApplicationInit(Context context){
        try{
            // The context must be the Application. Any other Context throws ClassCastException,
            // which is caught below, so neither the target SDK nor the factory lifecycle init is
            // applied.
            setTargetSdkVersion(((Application)context).getApplicationInfo().targetSdkVersion);
            factoryBase.getLifecycle().onApplicationInit(context);
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 获取初始化渠道ID
     * @return
     */
    public int getChannelId(){
        try{
            // A nonzero original channel id wins. For example, original 0 and channel 12 returns
            // 12, while original 7 returns 7. Any exception returns 0.
            if(0 != ConfigUtils.getInstance().getOrgChannelId()){
                return ConfigUtils.getInstance().getOrgChannelId();
            }else{
                return ConfigUtils.getInstance().getChannelId();
            }
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
            return 0;
        }
    }

    /**
     * 此方法已废弃
     * @return
     */
    @Deprecated
    public int getThirdChannelId(){
        try{
            return ConfigUtils.getInstance().getThirdChannelId();
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
            return 0;
        }
    }

    /**
     * 获取第三方渠道ID (使用渠道包必须配置)
     * @return
     */
    public int getChannelType(){
        try{
            // Any channel id other than 67 returns the configured third channel id; only 67 takes
            // the reflective path below.
            if(ConfigUtils.getInstance().getChannelId() != 67) {
                return ConfigUtils.getInstance().getThirdChannelId();
            }else{
                //通过反射从QuickSdk获取渠道类型, 失败时默认为134
                int thirdChannelId = 134;
                try{
                    Class<?> clz2 = Class.forName("com.quicksdk.Extend");
                    if(null != clz2){
                        Constructor<?>[] cs2 = clz2.getDeclaredConstructors();
                        // After this call every constructor reports accessible, so the loop uses
                        // the first declared constructor. newInstance passes no arguments, so if
                        // that constructor needs parameters it throws, the empty catch swallows
                        // it, and 134 is returned. The same fallback applies when the class is
                        // missing or getChannelType does not return an Integer.
                        AccessibleObject.setAccessible(cs2, true);
                        Object object = null;
                        for(Constructor<?> c:cs2){
                            if(!c.isAccessible()) continue;
                            object = c.newInstance();
                            Method method = clz2.getMethod("getChannelType");
                            thirdChannelId = ((Integer) method.invoke(object)).intValue();
                            break;
                        }
                    }
                }catch (Exception e){
                }
                return thirdChannelId;
            }
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
            return 0;
        }
    }

    /**
     * 获取渠道名称
     * @return
     */
    public String getChannelName(){
        return ConfigUtils.getInstance().getChannelName();
    }

    /**
     * 获取渠道类名
     * @return
     */
    public String getCcn(){
        return ConfigUtils.getInstance().getChannelClassName();
    }

    /**
     * 获取自定义配置值
     * @param key
     * @return
     */
    public String getConfigValue(String key){
        return ConfigUtils.getInstance().getCustomValue(key);
    }

    /**
     * 扫描封装
     * @param context
     * @param result
     */
    public void launchBarcodeScanner(Activity context, String result){
        try{
            Class<?> cls = Class.forName("com.hu.zxlib.common.ScanUtils");
            if(cls != null){
                // getDeclaredMethod finds only a method declared on that class itself, not an
                // inherited one. The Class object is passed as the receiver, which Java ignores
                // for a static method.
                Method method = cls.getDeclaredMethod("launchBarcodeScanner", Activity.class, String.class);
                method.invoke(cls, context, result);
            }
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 获取设备ID
     * @param context
     * @return
     */
    public String getDeviceId(Context context){
        return DeviceInfoUtils.getInstance(context).getDeviceId();
    }

    /**
     * 获取OAID
     * @param context
     * @param listener
     */
    public void getOAID(Context context, IResultListener listener){
        DeviceInfoUtils.getInstance(context).getOAID(context, listener);
    }

    /**
     * 获取帐号提示开关
     * @return
     */
    public Boolean isSwitchLoginPrompt() {
        // A null switch object and a false status both give false. The result is autoboxed, so it
        // is never null.
        return switchLoginPrompt != null && switchLoginPrompt.getStatus();
    }

    /**
     * 获取切换帐号功能是否开启
     * @return
     */
    public Boolean isSwitchLogin() {
        return switchLoginInfo != null && switchLoginInfo.getStatus();
    }

    /**
     * 获取支付结果轮询开关配置
     * @return
     */
    public Boolean isSwitchPay(){
        return switchPayInfo != null && switchPayInfo.getStatus();
    }

    /**
     * 获取单列检测开关信息
     * @return
     */
    public Boolean isSingleSwitchLogin() {
        return singleSwitchLoginInfo != null && singleSwitchLoginInfo.getStatus();
    }

    /**
     * 获取渠道SDK版本
     * @return
     */
    public String getChannelSdkVersion(){
        try{
            // If factoryBase is null, the NullPointerException is caught and an empty string is
            // returned.
            return factoryBase.getSdk().getChannelVersion();
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
            return "";
        }
    }

    /**
     * 封装登录接口
     * @param context
     * @param userInfo
     * @param listener
     */
    public void doHuLogin(Activity context, UserInfo userInfo, ILoginListener listener){
        try{
            if(factoryBase != null && factoryBase.getUser() != null){
                String params = factoryBase.getUser().getChannelLoginParams();
                if(!TextUtils.isEmpty(params)){
                    params.equalsIgnoreCase("null");
                }
            }
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 帐号登录失败时提示帐号禁用错误
     * @param message
     */
    public void loginFailedHandle(String message){
        try{
            Log.d(TAG, "lfh");
            // A null message throws here and the empty catch absorbs it. The branches are tested
            // in order and each only logs.
            if(message.contains("java.io.FileNotFoundException")){
                Log.d(TAG, "lfh...if");
            }else if(!MiddleUtils.getInstance().isSwitchLoginPrompt()){
                Log.d(TAG, "lfh...else r1");
            }else if(isLoginFailedReported){
                Log.d(TAG, "lfh...else r2");
            }
        }catch (Exception e){}
    }

    /**
     * 退出/登录成功时, 恢复封号展示状态
     */
    public void resetKickFlag(){
        // The chained assignment clears both static flags in one statement. Clearing the kicking
        // flag afterwards lets the kick flow start again.
        StaticUtils.sIsKickSuccess = StaticUtils.sIsPromptAlreadyShow = false;
        MiddleUtils.getInstance().setHuKicking(false);
    }

    /**
     * 保存推送参数
     * @param pushName
     * @param pushValue
     */
    public void setPushRegId(String pushName, String pushValue){
        // Created lazily. Entries build up across calls, and reusing a pushName overwrites its
        // earlier value.
        if(null == pushRegIdObj){
            pushRegIdObj = new JSONObject();
        }
        try{
            pushRegIdObj.put(pushName, pushValue);
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 获取推送参数
     * @return
     */
    public JSONObject getPushRegId(){
        // Returns the live shared object rather than a copy, so edits by a caller show up in later
        // calls. The result is never null.
        if(null == pushRegIdObj){
            pushRegIdObj = new JSONObject();
        }
        return pushRegIdObj;
    }

    /**
     * 设置隐私权限标识
     * @param context
     */
    public void setIsAgreeProtocol(Activity context){
        // Always stores true; this class has no path that stores false.
        Utils.setIsAgreeProtocol(context, true);
    }

    /**
     * 获取隐私权限标识
     * @param context
     * @return
     */
    public boolean getIsAgreeProtocol(Context context){
        return Utils.getIsAgreeProtocol(context);
    }

    /**
     * 数据统计
     * @param eventId
     * @param bundle
     * @param channelIds
     */
    public void sendEvent(int eventId,                        Bundle bundle, List<Integer> channelIds){
        try{
            // The int and String overloads look up different class names. If a class is absent,
            // the ClassNotFoundException is logged and the event is dropped.
            Class<?> clz = Class.forName("com.hu.plugin.data.all.DataSDK");
            if(null != clz){
                Method method = clz.getDeclaredMethod("sendEvent", int.class, Bundle.class, List.class);
                method.invoke(clz, eventId, bundle, channelIds);
            }
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void sendEvent(String eventName, Bundle bundle, List<Integer> channelIds){
        try{
            Class<?> clz = Class.forName("com.hu.plugin.data.DataSDK");
            if(null != clz){
                Method method = clz.getDeclaredMethod("sendEvent", String.class, Bundle.class, List.class);
                method.invoke(clz, eventName, bundle, channelIds);
            }
        }catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
        }
    }
}
