/*
 * Serializable holder for server-side SDK settings: an update prompt (type, message, link), a set
 * of SwitchInfo toggles for login, payment, prompts and customer service, an announcement, a
 * recharge-record link, a flag for checking unfinished orders, extra key-value parameters and an
 * app-info upload flag. The fields are only stored and returned. Nothing here interprets them, so
 * callers decide what the integer type codes mean.
 */
package com.prirarel.bean;

import java.io.Serializable;
import java.util.HashMap;

public class SdkInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after recompiling, as
     * long as the serialized fields stay compatible.
     */
    private static final long serialVersionUID = -7843339873545101191L;
    private int updateType;				//更新类型
    private String updateMsg;			//更新说明
    private String updateUrl;			//更新的URL
    /**
     * The SwitchInfo fields have no initializer, so their getters return null until a setter runs;
     * a caller reading status or tip has to check for null first.
     */
    private SwitchInfo switchLogin;		//账号系统开关
    private SwitchInfo forbiddenPay;	//是否禁止支付
    private SwitchInfo switchLoginPrompt;	//登录界面（登录界面与未登录前提示界面）是否显示提醒信息
    private SwitchInfo forbiddenLogin;		//是否禁止所有人进行登录
    private SwitchInfo switchCustomerService;		//客服开关
    private SwitchInfo switchPay;			//支付开关
    private String orderListUrl;			//充值记录的URL
    private String noticeTitle;				//公告标题
    private String noticeMsg;				//公告说明
    private int noticeType;					//公告类型
    private boolean isCheckPay = false;		//是否检查补充未处理订单
    /**
     * The map is stored and returned by reference, not copied, so later changes through the
     * setter's argument or the getter's result are seen by this object.
     */
    private HashMap<String, String> extendParams;	//扩展参数
    /**
     * This is a primitive boolean (default false) behind Boolean accessors: the getter autoboxes
     * it, and passing null to the setter throws NullPointerException on unboxing.
     */
    private boolean uploadAppInfo;				//是否需要上传应用相关信息

	/**
	 * 是否需要上传应用信息
	 */
    public Boolean isUploadAppInfo(){ return uploadAppInfo; }

	/**
	 * 是否需要上传应用信息
	 */
    public void setUploadAppInfo(Boolean uploadAppInfo){ this.uploadAppInfo = uploadAppInfo; }

    public HashMap<String, String> getExtendParams() {
        return extendParams;
    }

    public String getNoticeMsg() {
        return noticeMsg;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public String getOrderListUrl() {
        return orderListUrl;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public boolean isCheckPay() {
        return isCheckPay;
    }

    /**
     * These is-prefixed getters return the SwitchInfo object itself, not a boolean; the on/off
     * value is its status field.
     */
    public SwitchInfo isForbiddenLogin() {
        return forbiddenLogin;
    }

    public SwitchInfo isForbiddenPay() {
        return forbiddenPay;
    }

    public SwitchInfo isSwitchCustomerService() {return switchCustomerService;}

    public SwitchInfo isSwitchLogin() {
        return switchLogin;
    }

    public SwitchInfo isSwitchLoginPrompt() {
        return switchLoginPrompt;
    }

    public SwitchInfo isSwitchPay() { return switchPay;}

    public void setCheckPay(boolean isCheckPay) {
        this.isCheckPay = isCheckPay;
    }

    public void setExtendParams(HashMap<String, String> extendParams) {
        this.extendParams = extendParams;
    }

    public void setForbiddenLogin(SwitchInfo forbiddenLogin) {
        this.forbiddenLogin = forbiddenLogin;
    }

    public void setForbiddenPay(SwitchInfo forbiddenPay) {
        this.forbiddenPay = forbiddenPay;
    }

    public void setNoticeMsg(String noticeMsg) {
        this.noticeMsg = noticeMsg;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public void setOrderListUrl(String orderListUrl) {
        this.orderListUrl = orderListUrl;
    }

    public void setSwitchCustomerService(SwitchInfo switchCustomerService) {this.switchCustomerService =  switchCustomerService;}

    public void setSwitchLogin(SwitchInfo switchLogin) {
        this.switchLogin = switchLogin;
    }

    public void setSwitchLoginPrompt(SwitchInfo switchLoginPrompt) {
        this.switchLoginPrompt = switchLoginPrompt;
    }

    public void setSwitchPay(SwitchInfo switchPay) {this.switchPay =  switchPay;}

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
