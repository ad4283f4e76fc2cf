/*
 * Receives the share SDK's callback intent after a share and passes it to a fresh IAPApi client
 * through handleIntent, which calls back onReq or onResp. onResp maps errCode 0 to success 801 and
 * -2 to cancel 803. Codes -1, -3 and -4, and any other value, map to failure 802, each with its
 * own message. The result is sent on through AliShareInterface.notifyResult, and then the activity
 * closes itself.
 */
package com.renvanex.temp.apshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;
import com.renvanex.alishare.AliShareInterface;
import com.renvanex.platform.PlatformSdk;

public class ShareEntryActivity extends Activity implements IAPAPIEventHandler {
	
	public final int SHARE_RESULT_SUCCESS=801;
	public final int SHARE_RESULT_FAILED=802;
	public final int SHARE_RESULT_CANCEL=803;
	private IAPApi api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the same alishare_appid property that the plugin uses in onInit.
		api = APAPIFactory.createZFBApi(getApplicationContext(), PlatformSdk.getPropertie("alishare_appid"), false);
		Intent intent = getIntent();
		api.handleIntent(intent, this);
	}
	@Override
	public void onReq(BaseReq baseReq) {
		Log.e("zzx---baseReq", "");
	}
	
	@Override
	public void onResp(BaseResp resp) {
		if(resp.errCode == 0) {
			AliShareInterface.notifyResult(SHARE_RESULT_SUCCESS, "分享成功");
			
		}else if(-2 == resp.errCode) {
			AliShareInterface.notifyResult(SHARE_RESULT_CANCEL, "分享被用户取消");
			
		}else if(-4 == resp.errCode) {
			AliShareInterface.notifyResult(SHARE_RESULT_FAILED, "分享鉴权失败，需要检查 appId、packageId 以及签名是否和注册的时候一致");
			
		}else if(-3 == resp.errCode) {
			AliShareInterface.notifyResult(SHARE_RESULT_FAILED, "分享过程中出现异常导致分享失败，可能由于网络或其他原因的失败");
			
		}else if(-1 == resp.errCode) {
			AliShareInterface.notifyResult(SHARE_RESULT_FAILED, "分享参数错误");
			
		}else {
			// For unrecognised codes, the SDK's errStr is appended to the message.
			AliShareInterface.notifyResult(SHARE_RESULT_FAILED, "未知错误"+ resp.errStr);
		}
		// Runs after every response, whatever the code, so the activity never stays open once a
		// result has been sent on.
		finish();
	}
}
