/*
 * Exposes the share SDK as a plugin whose annotated functions report back through sendResult with
 * numeric codes. onInit builds the IAPApi client from the alishare_appid property, and every query
 * and share method uses that client, so onInit must run first. Share methods only send a request;
 * the outcome arrives later in ShareEntryActivity, which calls the static notifyResult to pass it
 * on through the most recently constructed instance. The static bitmap helpers shrink local images
 * toward a 32 KB budget before they are put into a request.
 */
package com.renvanex.alishare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;

@YPlugin(entrance = YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class AliShareInterface extends YmnPluginWrapper {
	/**
	 * Set by the constructor so the static notifyResult can reach the plugin; each later
	 * construction replaces it.
	 */
	private static AliShareInterface instance = null;
	/**
	 * Same value as the failure code in ShareEntryActivity, so callers see 802 whether a share
	 * fails here before sending or later in the SDK callback.
	 */
	public final int SHARE_RESULT_FAILED  = 802;
	private final int SHARE_INSTALL_ALI   = 138001;
	private final int SHARE_UNINSTALL_ALI = 138002;
	
	private final int SHARE_SUPPORT_FRIEND   = 138003;
	private final int SHARE_UNSUPPORT_FRIEND = 138004;
	private final int SHARE_SUPPORT_CIRCLE   = 138005;
	private final int SHARE_UNSUPPORT_CIRCLE = 138006;
	
	public AliShareInterface() {
		instance = this;
	}
	
	private IAPApi api;
	
	/**
	 * Entry point for results that arrive outside the plugin; if no instance has been constructed,
	 * the result is only logged and then dropped.
	 */
	public static void notifyResult(int resultCode,String msg){
		if (instance!=null) {
			instance.sendResult(resultCode, msg);
		}else {
			Logger.e("YmnShareInterface is null");
		}
	}
	
	@Override
	public void onInit(Context context) {
		super.onInit(context);
		// Every annotated function dereferences api, so none of them can be called before onInit.
		api = APAPIFactory.createZFBApi(getContext(), getPropertie("alishare_appid"), false);
	}
	
	/**
	 * 是否安装了 支付宝
	 */
	@YFunction(name="alishare_isInstall")
	public void alishare_isInstall_ali() {
		if (api.isZFBAppInstalled()) {
			sendResult(SHARE_INSTALL_ALI, "安装了支付宝");
		}else {
			sendResult(SHARE_UNINSTALL_ALI, "未安装支付宝");
		}
	}
	
	/**
	 * 是否支持分享到 好友
	 */
	@YFunction(name="alishare_isSupportFriend")
	public void alishare_isSupportFriend() {
		if (api.isZFBSupportAPI()) {
			sendResult(SHARE_SUPPORT_FRIEND, "支持分享到朋友");
		}else {
			sendResult(SHARE_UNSUPPORT_FRIEND, "不支持分享到朋友");
		}
	}
	
	/**
	 * 是否支持 分享到动态
	 */
	@YFunction(name="alishare_isSupportCircle")
	public void alishare_isSupportCircle() {
		// Reports unsupported when the app is missing or its version code is below 84;
		// short-circuiting means the version is read only when the app is installed.
		if (!api.isZFBAppInstalled()||api.getZFBVersionCode()<84) {
			sendResult(SHARE_UNSUPPORT_CIRCLE, "不支持分享到动态");
		}else {
			sendResult(SHARE_SUPPORT_CIRCLE, "支持分享到动态");
		}
	}
	
	/**
	 * 分享文本
	 */
	@YFunction(name="alishare_text")
	public void alishare_text(String text) {
		APTextObject textObject=new APTextObject();
		textObject.text=text;
		APMediaMessage message=new APMediaMessage();
		message.mediaObject=textObject;
		SendMessageToZFB.Req req=new SendMessageToZFB.Req();
		req.message=message;
		// Sends with no transaction tag, unlike the card and image shares; the outcome is
		// delivered later to ShareEntryActivity, not returned here.
		api.sendReq(req);
	}
	
	/**
	 * 分享 卡片
	 */
	@YFunction(name="alishare_card")
	public void alishare_card(LinkedHashMap paramMap) {
		APWebPageObject webPageObject=new APWebPageObject();
		// Missing map entries become empty strings, so the URL, title and description are never
		// null in the message.
		webPageObject.webpageUrl=(paramMap.get("webpageUrl") != null ? (String) paramMap.get("webpageUrl") : "");
		APMediaMessage message=new APMediaMessage();
		message.mediaObject=webPageObject;
		message.title=(paramMap.get("title") != null ? (String) paramMap.get("title") : "");
		message.description=(paramMap.get("description") != null ? (String) paramMap.get("description") : "");
		FileInputStream in=null;
		
		String urlStr= (paramMap.get("thumbUrl") != null ? (String) paramMap.get("thumbUrl") : "");
		
		// Any thumbUrl containing http is passed on untouched as a URL; anything else is a file
		// path, and a missing key gives an empty path that fails the exists check below.
		if (urlStr.contains("http")) { //网络图片
			message.thumbUrl=urlStr;
			
		}else { //本地图片
			
			//将缩略图压缩到 32KB 以内
			File file=new File(urlStr);
			if (!file.exists()) {
				sendResult(SHARE_RESULT_FAILED, "未找到图片资源");
				return;
			}
			try {
				in=new FileInputStream(file);
				Bitmap bmp=BitmapFactory.decodeStream(in);
				in.close();
				// getZoomImage keeps scaling the decoded bitmap down until its PNG encoding is at
				// most 32 KB.
				message.setThumbImage(getZoomImage(bmp, 32));
			} catch (IOException e) {
				sendResult(SHARE_RESULT_FAILED, "图片压缩失败");
				e.printStackTrace();
				return;
			}
			
		}
		
		SendMessageToZFB.Req req=new SendMessageToZFB.Req();
		req.message=message;
		// The timestamp suffix gives each request its own transaction tag.
		req.transaction="WebShare"+System.currentTimeMillis();
		api.sendReq(req);
	}
	
	/**
	 * 分享图片
	 */
	@YFunction(name="alishare_image")
	public void alishare_image(String imageUrl) {
		
		APImageObject imageObject = new APImageObject();
		try {
			// Checks run in order: a string containing http is a URL, then the listed device
			// storage paths are read as files, then a remaining .png or .jpg name is opened from
			// the app's assets; anything else throws and is reported as a failure.
			if (imageUrl.contains("http")) { // 是否为网络图片
				imageObject.imageUrl = imageUrl;
				
			} else if (imageUrl.contains("/data/user") || imageUrl.contains("mnt/sdcard") || imageUrl.contains("data/data") || imageUrl.contains("/storage/emulated")) {
				//本地图片
				File file = new File(imageUrl);
				if (file.exists()) {
					Logger.e(file.length() + "");
				}
				
				FileInputStream in = new FileInputStream(file);
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				// Unlike the card thumbnail, image data is shrunk by lowering JPEG quality rather
				// than by scaling.
				imageObject.imageData = bmpToByteArray(bmp, 32 * 1024);
				
			} else if (imageUrl.endsWith(".png") || imageUrl.endsWith(".jpg")) {
				//是否为 assets 地址 ,读取其中资源
				InputStream in = getContext().getAssets().open(imageUrl);
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				
				imageObject.imageData = bmpToByteArray(bmp, 32 * 1024);
				
			} else {
				throw new FileNotFoundException("请检查缩略图地址传参!!");
				
			}
			
		} catch (MalformedURLException e) {
			sendResult(SHARE_RESULT_FAILED, "请检查缩略图地址传参!");
			e.printStackTrace();
			return;
			
		} catch (IOException e) {
			sendResult(SHARE_RESULT_FAILED, "请检查缩略图地址传参!");
			e.printStackTrace();
			return;
		}
		
		APMediaMessage message = new APMediaMessage();
		message.mediaObject = imageObject;
		SendMessageToZFB.Req req = new SendMessageToZFB.Req();
		req.message = message;
		req.transaction = "ImageShare" + System.currentTimeMillis();
		api.sendReq(req);
		
	}
	
	/**
	 * 位图压缩为字节数组，超过 size 字节时逐步降低 JPEG 质量
	 */
	public static byte[] bmpToByteArray(Bitmap bm, int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first attempt is lossless PNG; Android ignores the quality argument for PNG.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		int options = 100;
		// Each pass re-encodes as JPEG at 10 points lower quality: 100, 90, down to 20. That is at
		// most 9 passes, after which options is 10 and the loop stops even if the data still
		// exceeds size.
		while (out.toByteArray().length > size && options != 10) {
			out.reset();
			bm.compress(Bitmap.CompressFormat.JPEG, options, out);
			options -= 10;
		}
		return out.toByteArray();
	}
	/**
	 * 缩小图片尺寸，直到 PNG 大小不超过 maxkb
	 */
	public static Bitmap getZoomImage(Bitmap bitmap, double maxkb) {
		if (bitmap == null) {
			return null;
		}
		if (bitmap.isRecycled()) {
			return null;
		}
		byte[] bytes = bitmapToByteArray(bitmap, false);
		// Whole KB, truncated: 32767 bytes counts as 31, so a result may be just under maxkb plus
		// 1 KB.
		int length = bytes.length / 1024;
		if (length > maxkb) {
			// Example: a 128 KB PNG with maxkb 32 gives i = 4, so width and height are each
			// divided by 2, quartering the pixel count; the recursive call measures again because
			// PNG size does not track area exactly.
			double i = length / maxkb;
			Bitmap ret = getZoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i), bitmap.getHeight() / Math.sqrt(i));
			return getZoomImage(ret, maxkb);
		} else {
			return bitmap;
		}
	}
	/**
	 * 改变 图片尺寸
	 */
	public static Bitmap getZoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		if (bitmap == null) {
			return null;
		}
		if (bitmap.isRecycled()) {
			return null;
		}
		if (newWidth <= 0 || newHeight <= 0) {
			return null;
		}
		Matrix matrix = new Matrix();
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		// Uses separate x and y factors, so the aspect ratio is kept only when the caller divides
		// both sides by the same amount, as the size-based getZoomImage does.
		matrix.postScale((float) newWidth / width, (float) newHeight / height);
		return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
	}
	/**
	 * 位图转换为 字节数组
	 */
	public static byte[] bitmapToByteArray(final Bitmap bmp, final boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		if (bmp.isRecycled()) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// getZoomImage passes false because it still needs the bitmap after measuring it.
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			Log.e("alishare", e.toString());
		}
		return result;
	}
	@Override
	public String getPluginId() {
		// Matches the 138 prefix of this plugin's result codes 138001 to 138006.
		return "138";
	}
	@Override
	public String getPluginName() {
		return "alishare";
	}
	@Override
	public int getPluginVersion() {
		return 2;
	}
	@Override
	public String getSdkVersion() {
		return "2016.11.08";
	}
	
}
