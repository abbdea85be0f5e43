/*
 * Connects the game's native code to a GeeTest captcha dialog and reports each outcome back
 * through the native OnQalide callbacks. init must run first to create the bind object and
 * register JNI, and LoadUrl must supply both URLs; until then GoValide only logs and returns.
 * GoValide builds and shows the dialog on the UI thread. Its listener posts success, failure,
 * error or close to the game thread through CommonUtils.runOnGameThread.
 */
package com.minelor.engine.utils.geetest;

import android.util.Log;

import com.geetest.sdk.Bind.GT3GeetestBindListener;
import com.geetest.sdk.Bind.GT3GeetestUtilsBind;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeeTestUtils {
	/**
	 * Shared static state that LoadUrl overwrites. The URLs are read when the UI-thread runnable
	 * runs, and the other three fields are read only when the SDK asks for gt3SecondResult.
	 */
	private static String captchaUrl = null;
	private static String apiUrl = null;
	private static String udid = null;
	private static String platform = null;
	private static String customerId = null;
	
	public static native void OnQalideSucces(int animateType);
	public static native void OnQalideCancle(int animateType);
	public static native void OnQalideError();
	public static native void OnQalideFailed();
	private static native void initJNI();
	
	private static GT3GeetestUtilsBind geetestBind = null;
	
	public static void init(){
		// Binds to the GameActivity instance current at init time, and the same instance is passed
		// again to each getGeetest call.
		geetestBind = new GT3GeetestUtilsBind(GameActivity.instance);  
		initJNI();
	}
	
	public static void LoadUrl(String geetestUrl,String apiUrl,String udid,String platform,String customerId){
		GeeTestUtils.captchaUrl = geetestUrl;
		GeeTestUtils.apiUrl = apiUrl;
		GeeTestUtils.udid =  udid;
		GeeTestUtils.platform = platform;
		GeeTestUtils.customerId = customerId;
	}
	
	public static void GoValide(){
		if(geetestBind == null){
			Log.d("GeeTestDebug", "Err GeeTest have not init!");
			return;
		}
		// Only the two URLs are checked, so a null udid, platform or customerId is still sent as a
		// null map value.
		if(captchaUrl == null || apiUrl == null){
			Log.d("GeeTestDebug", "Err GeeTest have not dest url!");
			return;
		}
		
		// The dialog is built on the UI thread, as Android requires for view work, while results
		// go back on the game thread.
		CommonUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				geetestBind.getGeetest(GameActivity.instance,
				captchaUrl,
				apiUrl,
				null,
				new GT3GeetestBindListener() { 
					@Override
		            public void gt3CloseDialog(int i) {
		                super.gt3CloseDialog(i);
		                // Every close, whatever its code, is forwarded to the native cancel
		                // callback through handleCloseValide.
		                handleCloseValide(i);
		            }
					
					@Override
		            public void gt3DialogReady() {
		                super.gt3DialogReady();
		            }

		            @Override
		            public void gt3FirstResult(JSONObject jsonObject) {
		                super.gt3FirstResult(jsonObject);
		            }

		            @Override
		            public Map<String, String> gt3CaptchaApi1() {
		                return super.gt3CaptchaApi1();
		            }

		            @Override
		            public boolean gt3SetIsCustom() {
		                return super.gt3SetIsCustom();
		            }

		            @Override
		            public void gt3GeetestStatisticsJson(JSONObject statisticsJson) {
		                super.gt3GeetestStatisticsJson(statisticsJson);
		            }

		            @Override
		            public void gt3GetDialogResult(String result) {
		                super.gt3GetDialogResult(result);
		                Log.d("GeeTestDebug", "GetDialogResult-->" + result);
		            }

		            @Override
		            public void gt3GetDialogResult(boolean success, String result) {
		                super.gt3GetDialogResult(success, result);
		            }

		            @Override
		            public Map<String, String> gt3SecondResult() {
		                // Builds a fresh map on each call from the current static fields, so a
		                // LoadUrl call made after GoValide but before this callback still takes
		                // effect.
		                Map<String, String> map = new HashMap<String, String>();
		                map.put("udid",udid);
		                map.put("platform", platform);
		                map.put("cid", customerId);
		                return map;
		            }

		            @Override
		            public void gt3DialogSuccessResult(String result) {
		                super.gt3DialogSuccessResult(result);
		                try {
		                    // Expects a string "msg" and an int "server_limit". If either is
		                    // missing, the JSONException skips both branches, and the native side
		                    // gets no result for this attempt. For example,
		                    // {"msg":"Success","server_limit":2} finishes the dialog and calls
		                    // OnQalideSucces(2).
		                    JSONObject res_json = new JSONObject(result);
		                    final String msgState = res_json.getString("msg");
		                    final int animateType = res_json.getInt("server_limit");
		                    // Only the exact, case-sensitive string "Success" counts; any other
		                    // msg closes the dialog and reports failure without the server_limit
		                    // value.
		                    if ("Success".equals(msgState)) {
		                        //成功
		                        geetestBind.gt3TestFinish();
		                        try {
		                        	// Any exception thrown while posting is swallowed, so in that
		                        	// case the native side is never told the result.
		                        	CommonUtils.runOnGameThread(new Runnable() {
										
										@Override
										public void run() {
											OnQalideSucces(animateType);
										}
									});
		                        } catch (Exception e) {
		                        }
		                    } else {
		                    	geetestBind.gt3TestClose();
		                        try {
			                    	CommonUtils.runOnGameThread(new Runnable() {
										
										@Override
										public void run() {
											OnQalideFailed();
										}
									});
		                        } catch (Exception e) {
		                        }
		                    }
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                }

		            }
		            
					@Override
                    public void gt3DialogOnError(String error) {
                    	try {
							// Every error string leads to the same argument-less native callback,
							// so the text is not passed on.
							CommonUtils.runOnGameThread(new Runnable() {
								
								@Override
								public void run() {
									OnQalideError();
								}
							});
						} catch (Exception e) {
						}
                        return;
                    }
				});
				
				// Runs in the same UI-thread pass, right after getGeetest returns.
				geetestBind.setDialogTouch(false);
			}
		});
	}
	
	
	/**
	 * Logs the close code, then posts it to the game thread. The parameter is final so the
	 * anonymous Runnable can capture it.
	 */
	private static void handleCloseValide(final int closeCode){
		Log.d("GeeTestDebug", "OnCloseValide-->"+closeCode);
		try {
			CommonUtils.runOnGameThread(new Runnable() {

				@Override
				public void run() {
					OnQalideCancle(closeCode);
				}
			});
		} catch (Exception e) {
		}
	}
	
}
