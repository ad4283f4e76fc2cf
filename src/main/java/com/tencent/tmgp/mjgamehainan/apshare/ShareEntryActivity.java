/*
 * Receives the Alipay share callback. onCreate builds the Alipay client with the configured app id
 * and passes it the launching intent, which calls back onReq or onResp. onResp turns the response
 * code into a share result and message, reports it through AliShareInterface, then closes the
 * activity.
 */
package com.tencent.tmgp.mjgamehainan.apshare;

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

	private IAPApi api;
	
	/**
	 * Result codes sent to AliShareInterface.notifyResult: 801 success, 802 any failure, 803 user
	 * cancel.
	 */
	public final int SHARE_RESULT_SUCCESS = 801;
	public final int SHARE_RESULT_FAILED = 802;
	public final int SHARE_RESULT_CANCEL = 803;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client must exist before handleIntent, which dispatches to this activity's handlers.
        api = APAPIFactory.createZFBApi(getApplicationContext(), PlatformSdk.getPropertie("alishare_appid"),false);
        Intent intent = getIntent();
        api.handleIntent(intent,this);
    }

    // alipay sends message to us, we will receive it in this method
    @Override
    public void onReq(BaseReq baseReq) {
    	 Log.e("zzx---baseReq", "");
    }

    // alipay finishes sending message to us, we will receive the result in this method
    @Override
    public void onResp(BaseResp resp) {
    	// Zero is success and -2 is cancel; -1, -3, -4 and any other code all report
    	// SHARE_RESULT_FAILED, differing only in message.
    	if(resp.errCode == 0) {
    		AliShareInterface.notifyResult(SHARE_RESULT_SUCCESS, "分享成功");
    	} else {
    		if( - 2 == resp.errCode) { //用户取消
    			 AliShareInterface.notifyResult(SHARE_RESULT_CANCEL, "分享被用户取消");
    		} else if(-4 == resp.errCode) { //鉴权失败
    			 AliShareInterface.notifyResult(SHARE_RESULT_FAILED, "分享鉴权失败，需要检查 appId、packageId 以及签名是否和注册的时候一致");
    		} else if( -3 == resp.errCode) {//发送请求失败
    			 AliShareInterface.notifyResult(SHARE_RESULT_FAILED, "分享过程中出现异常导致分享失败，可能由于网络或其他原因的失败");
    		} else if( -1 == resp.errCode) { //参数错误
    			 AliShareInterface.notifyResult(SHARE_RESULT_FAILED, "分享参数错误");
    		} else {
    			AliShareInterface.notifyResult(SHARE_RESULT_FAILED, "未知错误" + resp.errStr);
    		}
    	}
        // Finishes after any response, so the activity does not stay open.
        this.finish();
    }
}
