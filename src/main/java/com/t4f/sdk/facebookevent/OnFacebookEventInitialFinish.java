/*
 * Callback that receives the app ID, or an empty string, after initialization.
 */
package com.t4f.sdk.facebookevent;

public interface OnFacebookEventInitialFinish {
	public abstract void onFacebookEventInitialFinish(String appId);
}
