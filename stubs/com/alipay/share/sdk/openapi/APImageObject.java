/*
 * Stand-in for the Alipay share SDK, which no registry serves; Alipay itself is another app.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class APImageObject implements APMediaMessage.IMediaObject {
    public String imageUrl;
    public byte[] imageData;

    @Override
    public void serialize(Bundle extras) {
        extras.putString(APAPIFactory.EXTRA_IMAGE_URL, imageUrl);
        extras.putByteArray(APAPIFactory.EXTRA_IMAGE_DATA, imageData);
    }
}
