/*
 * Activity that receives WeChat SDK callback intents and passes them to WeChatSDK.ins with itself
 * as the handler. The SDK then calls onReq or onResp, and each of these forwards to WeChatSDK and
 * closes the activity.
 */
package com.calvomex.game.smxsg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.calvomex.weChat.WeChatSDK;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			boolean result = WeChatSDK.ins.handleIntent(getIntent(), this);

			// Closes at once when handleIntent reports that the intent was not handled.
			if(!result){
				finish();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the new delivery.
		setIntent(intent);
		WeChatSDK.ins.handleIntent(intent,this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		WeChatSDK.ins.onReq(baseReq);
		finish();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		WeChatSDK.ins.onResp(baseResp);
		finish();
	}
}
