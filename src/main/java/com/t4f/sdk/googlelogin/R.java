package com.t4f.sdk.googlelogin;

public final class R {
    private R() {}
}
