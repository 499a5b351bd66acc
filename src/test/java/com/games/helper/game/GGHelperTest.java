/*
 * Exercises sign-in, leaderboards and cloud saves through GameHelper. requestLogin answers the
 * native side with 1, after which leaderboards open and scores reach
 * LeaderboardsClient.bestScores; after requestLogout neither happens. login() signs in and clears
 * the messages it caused, so each test checks only its own answers.
 */
package com.games.helper.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.games.helper.GameHarness;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;

import java.util.Arrays;
import java.util.UUID;

public class GGHelperTest extends GameHarness {
    /**
     * The board that type 1 opens and that type 1 scores reach.
     */
    private static final String BOARD = "YOUR_LEADERBOARD_1_ID";

    private static void login() {
        GameHelper.requestLogin();
        messages().clear();
    }

    // The stand-in keeps scores across tests: one above the best so far always counts.
    private static int higherScore() {
        Long best = LeaderboardsClient.bestScores.get(BOARD);
        // Example: a best of 41 gives 42, and no best yet gives 1.
        return best == null ? 1 : (int) (best + 1);
    }

    @Test
    public void requestLoginAnswersSignedIn() {
        GameHelper.requestLogin();
        assertEquals(Arrays.asList("MyApp.nativeOnLogin(1)"), messages());
    }

    @Test
    public void afterLogoutNoLeaderboardNorScore() {
        login();
        GameHelper.requestLogout();
        // Signed out, showLeaderBoard answers false, and a score above the best leaves the best
        // unchanged.
        assertFalse(GameHelper.showLeaderBoard(0));
        Long best = LeaderboardsClient.bestScores.get(BOARD);
        GameHelper.submitScore(higherScore(), 1);
        assertEquals(best, LeaderboardsClient.bestScores.get(BOARD));
    }

    @Test
    public void showLeaderBoardOpensTheBoardOfItsType() {
        login();
        // Type 2 opens nothing and answers false.
        assertFalse(GameHelper.showLeaderBoard(2));
        assertTrue(GameHelper.showLeaderBoard(1));
        messages();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BOARD, intent.getStringExtra("leaderboard_id"));
    }

    @Test
    public void submitScoreReachesTheBoardOfItsType() {
        login();
        int score = higherScore();
        GameHelper.submitScore(score, 1);
        assertEquals(Long.valueOf(score), LeaderboardsClient.bestScores.get(BOARD));
    }

    @Test
    public void loadSaveGameGivesBackTheSavedText() {
        login();
        // A fresh name on each run, so nothing is saved under it yet.
        String name = UUID.randomUUID().toString();
        // Non-empty text saves under the name; empty text asks for the saved text back.
        GameHelper.loadSaveGame(name, "level=7");
        messages();
        GameHelper.loadSaveGame(name, "");
        // A name never saved answers with empty text.
        GameHelper.loadSaveGame(name + "-never", "");
        assertEquals(Arrays.asList("MyApp.nativeOnLoadSaveGame(level=7)", "MyApp.nativeOnLoadSaveGame()"),
                messages());
    }
}
