package com.t4f.sdk.wechat;

public final class R {
    private R() {}
}
