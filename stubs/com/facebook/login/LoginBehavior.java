package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginBehavior.
 */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
