/*
 * Drives in-app payment through the WeChat SDK for a native layer. initialize builds and registers
 * the shared wxApi from the WXAppID string resource. purchase turns server-issued prepay JSON into
 * a PayReq and sends it. handleNewIntent later reads the pay response from an activity intent and
 * reports it through the native handlePurchaseResult. The request id travels inside the request's
 * extData JSON, so each result can be matched to its purchase. initialize must run before
 * purchase, handleNewIntent or destroy, because all of them use the static wxApi.
 */
package com.minelor.store.billing.wechat;

import android.app.Activity;
import android.content.Intent;

import com.minelor.store.PFPay;
import com.minelor.store.util.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatIabService {
	public static IWXAPI wxApi;
	public static String appId;

	public static int ERROR_NO_ERROR = 0;
	public static int ERROR_UNKNOWN = -1;
	public static int ERROR_USER_CANCEL = 10;
    public static final String TAG = "WechatIabService";
	
	/**
	 * Implemented natively; handleNewIntent passes it 0, 10 or -1, the request id read back from
	 * extData, and the raw extData string.
	 */
	public native static void handlePurchaseResult(int errorCode, String requestId, String message);
    
	public static boolean checkAvailableOnThisDevice() {
		// Uses a local, unregistered API object with signature checking off, so this check works
		// before initialize and leaves wxApi and the appId field untouched.
		String appId = PFPay.getStringResourceOfApp("WXAppID");
	
	    IWXAPI api = WXAPIFactory.createWXAPI(PFPay.getAppContext(), appId, false);
	    
	    return api.isWXAppInstalled();
	}
	
	public static void initialize() {
		appId = PFPay.getStringResourceOfApp("WXAppID");	
		wxApi = WXAPIFactory.createWXAPI(PFPay.getAppContext(), appId, true);
		
		if (!wxApi.registerApp(appId)) {
            LogUtil.w(TAG, "wechat register app failed!");			
		}
	}
	
	public static void destroy() {
		wxApi.unregisterApp();
		wxApi.detach();
	}
	
	/**
	 * Copies five keys of the prepay JSON into req; bad JSON or any missing key returns false,
	 * possibly after some fields are already set.
	 */
	public static boolean fillPayReq(PayReq req, String serverPayInfo) {
		try {
			JSONObject prepayInfo = new JSONObject(serverPayInfo);
			
			req.partnerId = prepayInfo.getString("mch_id");
			req.prepayId = prepayInfo.getString("prepay_id");
			req.nonceStr = prepayInfo.getString("nonce_str");
			req.timeStamp = prepayInfo.getString("timestamp");
			req.sign = prepayInfo.getString("sign");			
			
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public static String genExtData(PayReq req, String requestId) {
		JSONObject json = new JSONObject();
		try {
			json.put("request_id", requestId);
			json.put("mch_id", req.partnerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Returns an empty string when extData is not JSON or has no request_id key.
	 */
	public static String getRequestId(String extData) {
		try {
			return (new JSONObject(extData)).getString("request_id");
		} catch (JSONException e) {
		}
		return "";
	}

	public static boolean handleNewIntent(final Activity wxActivity, Intent intent) {
		return wxApi.handleIntent(intent, new IWXAPIEventHandler() {
			@Override
			public void onReq(BaseReq req) {
			}

			@Override
			public void onResp(BaseResp resp) {
				if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp instanceof PayResp) {
					PayResp payResp = (PayResp) resp;
					int resultCode = ERROR_NO_ERROR;
					// Example: errCode -2 gives 10, 0 gives 0, and any other value such as -1
					// gives -1.
					if (payResp.errCode == -2) {
						resultCode = ERROR_USER_CANCEL;
					} else if (payResp.errCode != 0) {
						resultCode = ERROR_UNKNOWN;
					}
					handlePurchaseResult(resultCode, getRequestId(payResp.extData), payResp.extData);
					wxActivity.finish();
				}
			}
		});
	}
	
	public static boolean purchase(String serverExtraInfo, String serverPayInfo) {			
			
		PayReq req = new PayReq();
		if (!fillPayReq(req, serverPayInfo)) {
            LogUtil.e(TAG, "prepay info of wechat pay is invalid!");
			return false;
		}	

		req.appId = appId;
		req.packageValue = "Sign=WXPay";
		// Must come after fillPayReq, because genExtData reads req.partnerId from the filled
		// request.
		req.extData = genExtData(req, serverExtraInfo);
		
		return wxApi.sendReq(req);
	}
}
