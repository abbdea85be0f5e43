/*
 * Platform identifier strings kept as constants so callers share one spelling of each value.
 */
package com.t4f.sdk.core;

public interface Platform {

    String ANDROID_GLOBAL = "AndroidGlobal";

    String GOOGLE_PLAY = "GooglePlusV3";

    String GOOGLE_PLAY_GAMES = "GooglePlayGames";

    String TWITTER = "Twitter";

    String FACEBOOK = "Facebook";

    String ANONYMOUS = "Anonymous";
}
