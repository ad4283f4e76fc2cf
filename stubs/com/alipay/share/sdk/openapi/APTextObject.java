/*
 * Stand-in for the Alipay share SDK, which no registry serves; Alipay itself is another app.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class APTextObject implements APMediaMessage.IMediaObject {
    public String text;

    @Override
    public void serialize(Bundle extras) {
        extras.putString(APAPIFactory.EXTRA_TEXT, text);
    }
}
