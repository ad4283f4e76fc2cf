/*
 * Stand-in for the Alipay share SDK, which no registry serves; Alipay itself is another app.
 */
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class APAPIFactory {

    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    /** Lowest Alipay version code that takes share requests. */
    public static final int MIN_SHARE_VERSION_CODE = 78;

    // Extras of the request sent to Alipay and of Alipay's reply.
    public static final String EXTRA_APP_ID = "ap_share_app_id";
    public static final String EXTRA_CALLER_PACKAGE = "ap_share_caller_package";
    public static final String EXTRA_TRANSACTION = "ap_share_transaction";
    public static final String EXTRA_TEXT = "ap_share_text";
    public static final String EXTRA_WEBPAGE_URL = "ap_share_webpage_url";
    public static final String EXTRA_IMAGE_URL = "ap_share_image_url";
    public static final String EXTRA_IMAGE_DATA = "ap_share_image_data";
    public static final String EXTRA_TITLE = "ap_share_title";
    public static final String EXTRA_DESCRIPTION = "ap_share_description";
    public static final String EXTRA_THUMB_URL = "ap_share_thumb_url";
    public static final String EXTRA_THUMB_DATA = "ap_share_thumb_data";
    public static final String EXTRA_ERR_CODE = "ap_share_err_code";
    public static final String EXTRA_ERR_STR = "ap_share_err_str";

    private APAPIFactory() {
    }

    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext(), appId);
    }

    private static final class Api implements IAPApi {
        private final Context context;
        private final String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isZFBAppInstalled() {
            return getZFBVersionCode() >= 0;
        }

        @Override
        public boolean isZFBSupportAPI() {
            return getZFBVersionCode() >= MIN_SHARE_VERSION_CODE;
        }

        /** The installed Alipay's version code, or -1 when it is not installed. */
        @Override
        public int getZFBVersionCode() {
            try {
                return (int) context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0).getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            APMediaMessage message = req instanceof SendMessageToZFB.Req ? ((SendMessageToZFB.Req) req).message : null;
            if (!isZFBAppInstalled() || message == null || message.mediaObject == null) {
                return false;
            }
            Bundle extras = new Bundle();
            extras.putString(EXTRA_APP_ID, appId);
            extras.putString(EXTRA_CALLER_PACKAGE, context.getPackageName());
            extras.putString(EXTRA_TRANSACTION, req.transaction);
            extras.putString(EXTRA_TITLE, message.title);
            extras.putString(EXTRA_DESCRIPTION, message.description);
            extras.putString(EXTRA_THUMB_URL, message.thumbUrl);
            extras.putByteArray(EXTRA_THUMB_DATA, message.thumbData);
            message.mediaObject.serialize(extras);
            context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(ALIPAY_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(extras));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
            if (intent.hasExtra(EXTRA_ERR_CODE)) {
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
            if (intent.hasExtra(EXTRA_TRANSACTION)) {
                BaseReq req = new BaseReq();
                req.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onReq(req);
                return true;
            }
            return false;
        }
    }
}
