/*
 * Maps each supported board size, 3, 6, 8 or 10, to a leaderboard id string resource and to one
 * running total, and reaches the leaderboard through asynchronous Games.j.a calls. submitScore
 * adds a game's points to the matching total and sends that total. loadPlayerScore reads one
 * board's entry and reports it through onScoreLoaded. loadAllScores sends four independent
 * requests whose callbacks replace the totals and report through onBoardScore. Both submitScore
 * and those callbacks write the same totals, so the order in which they run decides what gets
 * sent, and each callback reads the listener field at the moment it fires.
 */
package quanovex.biz.tictactoe.online;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.io.Serializable;

import quanovex.biz.tictactoe.R;

/**
 * Keeps a running total per board size and submits the total, not the single game score, so the
 * leaderboard reflects accumulated points. The listener is transient: a restored manager is
 * pointed at its new screen with setListener, while the totals survive.
 */
public class LeaderboardManager implements Serializable {


    /**
     * Callbacks for the two read paths: onScoreLoaded answers loadPlayerScore, and onBoardScore
     * answers loadAllScores, naming which of the sizes 3, 6, 8 or 10 the result belongs to.
     */
    public interface LeaderboardListener {
        public void onScoreLoaded(long score, String scoreText, long rank);

        public void onBoardScore(int boardSize, long score, String scoreText, long rank);
    }

    /**
     * May be null at any time, including after deserialization. Each callback checks it when its
     * result arrives, so a missing listener only drops the notification, and loadAllScores still
     * stores the total.
     */
    private transient LeaderboardListener listener = null;

    /**
     * Totals stay 0 until loadAllScores loads them; submitting before that load completes would
     * send a total counted from zero.
     */
    private long score3x3 = 0L;
    /**
     * Like score3x3, each total only grows through submitScore with a positive score, or is
     * replaced outright by the loadAllScores callback for its size.
     */
    private long score6x6 = 0L;
    private long score8x8 = 0L;
    private long score10x10 = 0L;

    public LeaderboardManager(LeaderboardListener listener) {
        this.listener = listener;
    }

    /**
     * Also redirects requests still in flight, because each callback reads this field when it
     * fires rather than capturing it.
     */
    public void setListener(LeaderboardListener listener) {
        this.listener = listener;
    }

    public void submitScore(GoogleApiClient apiClient, final Context context, int boardSize, long score) {
        // Nothing happens, and no total changes, unless the client is non-null and its i() check
        // passes, the context is present, and both size and score are positive.
        if ((apiClient != null) && (apiClient.i()) && (context != null) && (boardSize > 0) && (score > 0)) {
            String leaderboardId = "";
            long totalScore = 0L;
            switch (boardSize) {
                case 3:
                    leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_3x3);
                    // The total grows before it is sent: with score3x3 at 40, submitting 15 for
                    // size 3 makes it 55 and sends 55, not 15.
                    score3x3 += score;
                    totalScore = score3x3;
                    break;
                case 6:
                    leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_6x6);
                    score6x6 += score;
                    totalScore = score6x6;
                    break;
                case 8:
                    leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_8x8);
                    score8x8 += score;
                    totalScore = score8x8;
                    break;
                case 10:
                    leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_10x10);
                    score10x10 += score;
                    totalScore = score10x10;
                    break;

                // Sizes other than 3, 6, 8 and 10 return here before any total is touched.
                default:
                    return;
            }
            // No result is observed, so the local total keeps the added points even if this call
            // does not take effect, and the next submission for the size includes them.
            Games.j.a(apiClient, leaderboardId, totalScore);
        }
    }

    public void loadPlayerScore(GoogleApiClient apiClient, final Context context, int boardSize) {
        if ((apiClient != null) && (apiClient.i()) && (context != null) && (boardSize > 0)) {
            String leaderboardId = "";
            switch (boardSize) {
                case 3:
                    leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_3x3);
                    break;
                case 6:
                    leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_6x6);
                    break;
                case 8:
                    leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_8x8);
                    break;
                case 10:
                    leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_10x10);
                    break;

                default:
                    return;
            }
            // The request is asynchronous: this method returns before the callback runs, and
            // nothing on this path changes the stored totals.
            Games.j.a(apiClient, leaderboardId, 2, 0).a(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult loadedScore) {
                    // Any value other than 0 from loadedScore.b().f() drops the result without
                    // notifying the listener.
                    if (loadedScore.b().f() == 0) {
                        LeaderboardScore scoreBuffer = loadedScore.c();
                        if ((scoreBuffer != null) && (listener != null)) {
                            // The three values map in order to the listener's score, scoreText and
                            // rank parameters.
                            listener.onScoreLoaded(scoreBuffer.e(), scoreBuffer.c(), scoreBuffer.b());
                        }
                    }
                }

            });

        }
    }

    public void loadAllScores(GoogleApiClient apiClient, final Context context) {
        if ((apiClient != null) && (apiClient.i()) && (context != null)) {
            String leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_3x3);
            Games.j.a(apiClient, leaderboardId, 2, 0).a(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult loadedScore) {
                    if (loadedScore.b().f() == 0) {
                        LeaderboardScore scoreBuffer = loadedScore.c();
                        if (scoreBuffer != null) {
                            // Overwrites rather than adds, so points that submitScore added after
                            // this request was sent are replaced by the loaded value.
                            score3x3 = scoreBuffer.e();

                            if (listener != null) {
                                listener.onBoardScore(3, scoreBuffer.e(), scoreBuffer.c(), scoreBuffer.b());
                            }
                        }
                    }
                }

            });

            // Reassigning does not affect the 3x3 request, which already received its id, and no
            // callback reads this variable.
            leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_6x6);
            Games.j.a(apiClient, leaderboardId, 2, 0).a(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult loadedScore) {
                    if (loadedScore.b().f() == 0) {
                        LeaderboardScore scoreBuffer = loadedScore.c();
                        if (scoreBuffer != null) {
                            score6x6 = scoreBuffer.e();

                            if (listener != null) {
                                listener.onBoardScore(6, scoreBuffer.e(), scoreBuffer.c(), scoreBuffer.b());
                            }
                        }
                    }
                }

            });

            leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_8x8);
            Games.j.a(apiClient, leaderboardId, 2, 0).a(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult loadedScore) {
                    if (loadedScore.b().f() == 0) {
                        LeaderboardScore scoreBuffer = loadedScore.c();
                        if (scoreBuffer != null) {
                            score8x8 = scoreBuffer.e();

                            if (listener != null) {
                                listener.onBoardScore(8, scoreBuffer.e(), scoreBuffer.c(), scoreBuffer.b());
                            }
                        }
                    }
                }

            });

            leaderboardId = context.getResources().getString(R.string.leaderboard_id_top_players_10x10);
            Games.j.a(apiClient, leaderboardId, 2, 0).a(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult loadedScore) {
                    if (loadedScore.b().f() == 0) {
                        LeaderboardScore scoreBuffer = loadedScore.c();
                        if (scoreBuffer != null) {
                            // Same pattern as the other sizes. The four callbacks are independent,
                            // so the totals fill in whatever order their results arrive.
                            score10x10 = scoreBuffer.e();

                            if (listener != null) {
                                listener.onBoardScore(10, scoreBuffer.e(), scoreBuffer.c(), scoreBuffer.b());
                            }
                        }
                    }
                }

            });

        }
    }

}
