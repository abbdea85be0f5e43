package com.minelor.brutalage_test.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minelor.wechat.WechatInterface;

// WeChat starts this screen with its answer to a sign-in or share request.
public class WXEntryActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WechatInterface.handleNewIntent(this, getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		WechatInterface.handleNewIntent(this, intent);
	}
}
