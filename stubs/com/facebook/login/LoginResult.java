package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's LoginResult. The stand-in login never succeeds, so none is made.
 */
public abstract class LoginResult {
    public abstract AccessToken getAccessToken();
}
