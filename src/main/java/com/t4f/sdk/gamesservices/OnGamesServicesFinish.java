package com.t4f.sdk.gamesservices;

/**
 * Callback for the result of every games-services method.
 */
public interface OnGamesServicesFinish {
    /**
     * @param code         Result code, for example 2000 for success and 2001 for failure.
     * @param message      Human readable result message.
     * @param extraMessage Optional payload, for example an access token or JSON string.
     */
    void onFinish(int code, String message, String extraMessage);
}
