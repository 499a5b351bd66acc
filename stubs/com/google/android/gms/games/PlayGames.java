/*
 * Stand-in for Play Games Services v2's entry point: hands out the stand-in clients. Sign-in
 * succeeds, leaderboards keep the best score per id, saved games keep their bytes by name in
 * memory.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private static final GamesSignInClient signInClient = new GamesSignInClient();
    private static final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();
    private static final SnapshotsClient snapshotsClient = new SnapshotsClient();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return signInClient;
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return leaderboardsClient;
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return snapshotsClient;
    }
}
