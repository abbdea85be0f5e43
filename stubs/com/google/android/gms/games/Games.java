package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google Play Games' (GoogleApiClient era) Games entry point. The stand-in client
 * never connects, so every achievements and leaderboards call fails as Play services does on a
 * client that is not connected.
 */
public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private static IllegalStateException notConnected() {
        return new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            throw notConnected();
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            throw notConnected();
        }
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            throw notConnected();
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            throw notConnected();
        }
    }
}
