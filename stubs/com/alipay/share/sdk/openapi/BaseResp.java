/*
 * Stand-in for the Alipay share SDK, which no registry serves; Alipay itself is another app.
 */
package com.alipay.share.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
