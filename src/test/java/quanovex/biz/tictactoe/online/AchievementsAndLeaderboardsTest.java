package quanovex.biz.tictactoe.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import quanovex.biz.tictactoe.R;

/**
 * Achievements and leaderboard scores kept per player by the play server of the Play Games stand-in,
 * from what AchievementsManager and LeaderboardManager send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AchievementsAndLeaderboardsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<GoogleApiClient> clients = new ArrayList<>();
    private final List<String> received = new ArrayList<>();

    @After
    public void signOut() {
        for (GoogleApiClient client : clients) {
            client.disconnect();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GoogleApiClient signedIn() {
        GoogleApiClient client = new GoogleApiClient(context, hint -> { });
        client.connect();
        idle();
        clients.add(client);
        return client;
    }

    private AchievementsManager manager(String... ids) {
        AchievementsManager manager = new AchievementsManager(received::add);
        for (String id : ids) {
            manager.addAchievement(id);
        }
        return manager;
    }

    @Test
    public void achievementsAreUnlockedAndAdvancedPerPlayer() {
        GoogleApiClient api = signedIn();
        String first = context.getString(R.string.achievement_id_first_game);
        String movingOn = context.getString(R.string.achievement_id_moving_on);
        String advanced = context.getString(R.string.achievement_id_advanced_player);
        AchievementsManager manager = manager(first, movingOn, advanced);
        manager.unlock(context, first, api);
        for (int game = 0; game < 10; game++) {
            manager.increment(context, movingOn, api, 1);
            manager.increment(context, advanced, api, 1);
        }
        assertEquals(1, manager.getUnlockedCount());

        AchievementsManager next = manager(first, movingOn, advanced);
        next.load(api, "user");
        assertFalse(next.isLoaded());
        idle();
        assertTrue(next.isLoaded());
        assertEquals(List.of("user"), received);
        assertEquals("moving on unlocks at its 10th step, advanced at its 30th", 2, next.getUnlockedCount());
        assertFalse(next.getAchievement(advanced).isUnlocked());

        AchievementsManager otherPlayer = manager(first, movingOn, advanced);
        otherPlayer.load(signedIn(), "other");
        idle();
        assertEquals(0, otherPlayer.getUnlockedCount());
    }

    @Test
    public void leaderboardKeepsRunningTotalsAndRanksThePlayers() {
        GoogleApiClient a = signedIn();
        GoogleApiClient b = signedIn();
        LeaderboardManager.LeaderboardListener listener = new LeaderboardManager.LeaderboardListener() {

            @Override
            public void onScoreLoaded(long score, String scoreText, long rank) {
                received.add(score + " " + scoreText + " " + rank);
            }

            @Override
            public void onBoardScore(int boardSize, long score, String scoreText, long rank) {
                received.add(boardSize + ": " + score + " " + rank);
            }
        };
        LeaderboardManager managerA = new LeaderboardManager(listener);
        managerA.submitScore(a, context, 6, 10L);
        managerA.submitScore(a, context, 6, 5L);
        managerA.loadPlayerScore(a, context, 6);
        idle();
        // players of earlier tests may rank above
        long rank = Long.parseLong(received.get(0).split(" ")[3]);
        assertEquals("15 #" + rank + " (15) " + rank, received.get(0));
        new LeaderboardManager(listener).submitScore(b, context, 6, 30L);
        managerA.loadPlayerScore(a, context, 6);
        managerA.loadPlayerScore(a, context, 8);
        idle();
        long lower = rank + 1;
        assertEquals("15 #" + lower + " (15) " + lower, received.get(1));
        assertEquals("no score on 8x8", 2, received.size());

        received.clear();
        LeaderboardManager nextSession = new LeaderboardManager(listener);
        nextSession.loadAllScores(a, context);
        idle();
        assertEquals(List.of("6: 15 " + lower), received);
        nextSession.submitScore(a, context, 6, 10L);
        nextSession.loadPlayerScore(a, context, 6);
        idle();
        assertTrue(received.get(1).startsWith("25 #"));
    }
}
