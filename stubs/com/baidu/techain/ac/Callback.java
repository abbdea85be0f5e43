package com.baidu.techain.ac;

/** Stand-in for the Baidu push SDK's result callback; the defaults do nothing. */
public class Callback {
    public Object onEnd(Object... args) {
        return null;
    }

    public Object onError(Object... args) {
        return null;
    }
}
