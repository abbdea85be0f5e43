package com.t4f.sdk.googlepay;

public final class R {
    private R() {}
}
