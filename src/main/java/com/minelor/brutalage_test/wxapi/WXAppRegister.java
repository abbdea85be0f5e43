/*
 * Broadcast receiver that, on each broadcast it receives, passes the app ID string resource to
 * WechatInterface.GetWXAPI using the receiving context.
 */
package com.minelor.brutalage_test.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minelor.brutalage_test.R;
import com.minelor.wechat.WechatInterface;

//用于向微信注册app ID
public class WXAppRegister extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		WechatInterface.GetWXAPI(context.getString(R.string.WXAppID));
	}
}
