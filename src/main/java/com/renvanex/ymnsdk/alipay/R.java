package com.renvanex.ymnsdk.alipay;

public final class R {
    private R() {
    }
}
