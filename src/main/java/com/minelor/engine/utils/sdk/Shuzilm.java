/*
 * Reads a device ID that the imported SDK stores in the private "<package>_dna" preferences, and
 * looks up that ID's device type over HTTPS. init configures and starts the SDK, loads any stored
 * ID, and registers the game activity as the change listener for that file.
 * onSharedPreferenceChanged repeats the same load-and-query step. Each non-empty ID triggers
 * requestDeviceType, which runs an AsyncHttpSession in the background and stores device_type on
 * the main thread when the response carries err 0. The ID and type are kept in static fields that
 * GetDID and GetDeviceType read.
 */
package com.minelor.engine.utils.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import cn.shuzilm.core.Main;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Shuzilm {
	private static final String LogTAG = "Shuzilm";
	private static GameActivity mActivity = null;

	private static String DID = "";
	/**
	 * -1 means no type has been received; it stays -1 while the ID is empty or every query fails.
	 */
	private static int DeviceType = -1;

	public static void SetDID(String did) {
		DID = did;
	}

	public static String GetDID() {
		return DID;
	}

	private static void SetDeviceType(int deviceType) {
		DeviceType = deviceType;
	}

	public static int GetDeviceType() {
		return DeviceType;
	}

	private interface JSONResponseHandler {
		public void OnJSONResponse(JSONObject resp);
	}

	public static void init(GameActivity activity) {
		Log.d(LogTAG, "init");
		mActivity = activity;

		final SharedPreferences sp = mActivity.getSharedPreferences(mActivity.getPackageName() + "_dna", Context.MODE_PRIVATE);
		sp.registerOnSharedPreferenceChangeListener(mActivity);

		Main.setConfig("url", "api.shuzilm.cn");
		Main.setConfig("store", CommonUtils.getChannel());
		Main.setConfig("apiKey", "YOUR_SHUZILM_API_KEY");
		// Any exception here is swallowed, so a failure leaves DID and DeviceType at their earlier
		// values and init just returns.
		try {
			// Get the device-id
			String device_id = sp.getString("device_id", "");
			Shuzilm.SetDID(device_id);
			// Make Device Type Query
			if(!device_id.equals("")){
				// Only a non-empty stored ID is queried; an empty one waits for a later preference
				// change.
				Shuzilm.requestDeviceType(device_id);
			}

			cn.shuzilm.core.Main.go(activity, null, null);
		} catch (Exception e) { }
	}

	/**
	 * The changed key is ignored: device_id is re-read on every change, so a change to any other
	 * key re-sends the query for the same ID.
	 */
	public static void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		try {
			// Get the device-id
			String device_id = prefs.getString("device_id", "");
			Shuzilm.SetDID(device_id);
			// Make Device Type Query
			if(!device_id.equals("")){
				Shuzilm.requestDeviceType(device_id);
			}
		}catch (Exception e) { }
	}

	/**
	 * Runs one GET for the first URL given, then hands the parsed JSON, or null after an I/O or
	 * parse failure, to the handler on the UI thread through onPostExecute.
	 */
	private static class AsyncHttpSession extends AsyncTask<URL, Void, JSONObject> {
		private JSONResponseHandler handler;

		private AsyncHttpSession(JSONResponseHandler responseHandler) {
			handler = responseHandler;
		}

		@Override
		protected JSONObject doInBackground(URL... url) {
			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) url[0].openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				StringBuilder respBuilder = new StringBuilder();
				String line;
				// Lines are joined without separators, which does no harm to JSON, where line
				// breaks are only whitespace between tokens.
				while ((line = reader.readLine()) != null) {
					respBuilder.append(line);
				}
				Log.d(LogTAG, respBuilder.toString());
				return new JSONObject(respBuilder.toString());
			} catch (JSONException | IOException e) {
				return null;
			}finally{
				// Runs on success and failure alike, so the connection is released even when null
				// is returned.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			handler.OnJSONResponse(result);
		}
	}

	private static void requestDeviceType(String did) {
		try {
			Log.d(LogTAG, "requestDeviceType did = " + did);

			final int protocol = 2;
			final String pkName = CommonUtils.getBundleIdentifier();
			final String versionName = CommonUtils.getAppVersion();
			final String queryFormat = "https://ddi.shuzilm.cn/q?"
								+ "protocol=%d&did=%s&pkg=%s&ver=%s".toLowerCase(); // 强制使用小写
			// With did "abc", package "com.example.game" and version "1.0", the query string is
			// protocol=2&did=abc&pkg=com.example.game&ver=1.0, with the values inserted as given.
			// A MalformedURLException sends nothing and changes nothing.
			URL didUrl = new URL(String.format(queryFormat, protocol, did, pkName, versionName));
			new AsyncHttpSession(new JSONResponseHandler() {
				@Override
				public void OnJSONResponse(JSONObject resp) {
					// request failed or response was not valid JSON
					if (resp == null) {
						return;
					}
					try {
						// A non-zero err, or a missing or non-numeric "err" or "device_type"
						// (getInt throws, and the catch absorbs it), leaves DeviceType unchanged.
						int err = resp.getInt("err");
						if(err == 0){
							Log.d(LogTAG, "device_type = " + resp.getInt("device_type"));
							SetDeviceType(resp.getInt("device_type"));
						}
					} catch (JSONException e) { }
				}
			}).execute(didUrl);
		} catch (MalformedURLException e) { }
	}
}
