package com.minelor.brutalage_test.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minelor.store.billing.wechat.WechatIabService;

// WeChat starts this screen with its answer to a WeChat Pay request.
public class WXPayEntryActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WechatIabService.handleNewIntent(this, getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		WechatIabService.handleNewIntent(this, intent);
	}
}
