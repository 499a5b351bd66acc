package com.games.helper.game;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Play Games Services v2 for GameHelper: sign-in, leaderboards and saved games. Leaderboards and
 * saved games wait for callLogin to succeed.
 */
public class GGHelper {
    private static final int RC_LEADERBOARD = 9004;
    // Indexed by the game's leaderboard type.
    private static final String[] LEADERBOARD_IDS = {
            "YOUR_LEADERBOARD_0_ID",
            "YOUR_LEADERBOARD_1_ID"
    };

    private static GGHelper instance;
    private boolean signedIn = false;

    public static GGHelper getInstance() {
        if (instance == null) {
            instance = new GGHelper();
        }
        return instance;
    }

    /**
     * Replies "nativeOnLogin" with "1" when the player is signed in, "0" when not.
     */
    public void callLogin() {
        PlayGames.getGamesSignInClient(UnityPlayer.currentActivity).signIn()
                .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        signedIn = task.isSuccessful() && task.getResult().isAuthenticated();
                        UnityPlayer.UnitySendMessage("MyApp", "nativeOnLogin", signedIn ? "1" : "0");
                    }
                });
    }

    /**
     * Play Games v2 has no sign-out: the game is only treated as signed out until the next
     * callLogin.
     */
    public void callLogout() {
        signedIn = false;
    }

    // Leaderboards wait for sign-in, and a type outside the list has none.
    private boolean canUseLeaderboard(int type) {
        return signedIn && type >= 0 && type < LEADERBOARD_IDS.length;
    }

    public boolean callShowLeaderBoard(int type) {
        if (!canUseLeaderboard(type)) {
            return false;
        }
        PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity).getLeaderboardIntent(LEADERBOARD_IDS[type])
                .addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(@NonNull Task<Intent> task) {
                        if (task.isSuccessful()) {
                            UnityPlayer.currentActivity.startActivityForResult(task.getResult(), RC_LEADERBOARD);
                        }
                    }
                });
        return true;
    }

    public void callSubmitScore(int score, int type) {
        if (!canUseLeaderboard(type)) {
            return;
        }
        PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity).submitScore(LEADERBOARD_IDS[type], score);
    }

    /**
     * An empty data loads the saved game and replies "nativeOnLoadSaveGame" with its text ("" when
     * there is none or the player is not signed in). Any other data is saved under saveName.
     */
    public void loadSaveGame(String saveName, final String data) {
        final boolean load = data.isEmpty();
        if (!signedIn) {
            if (load) {
                UnityPlayer.UnitySendMessage("MyApp", "nativeOnLoadSaveGame", "");
            }
            return;
        }
        final SnapshotsClient client = PlayGames.getSnapshotsClient(UnityPlayer.currentActivity);
        client.open(saveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        Snapshot snapshot = task.isSuccessful() ? task.getResult().getData() : null;
                        if (!load) {
                            if (snapshot != null) {
                                snapshot.getSnapshotContents().writeBytes(data.getBytes(StandardCharsets.UTF_8));
                                client.commitAndClose(snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
                            }
                            return;
                        }
                        String text = "";
                        try {
                            if (snapshot != null) {
                                text = new String(snapshot.getSnapshotContents().readFully(), StandardCharsets.UTF_8);
                            }
                        } catch (IOException e) {
                        }
                        UnityPlayer.UnitySendMessage("MyApp", "nativeOnLoadSaveGame", text);
                    }
                });
    }
}
