package quanovex.biz.tictactoe.online;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Counts the games of the signed-in session that the achievements depend on: all games, games per
 * board size, and wins against the hard and expert AI per board size.
 */
public class AchievementCondition implements Serializable {

    private static final int[] BOARD_SIZES = {3, 6, 8, 10};

    private int gamesPlayed = 0;
    private final int[] games = new int[4];
    private final int[] hardWins = new int[4];
    private final int[] expertWins = new int[4];

    private static int index(int boardSize) {
        return Arrays.binarySearch(BOARD_SIZES, boardSize);
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }

    public void incrementGamesPlayed() {
        gamesPlayed++;
    }

    public void addBoardSizeGame(int boardSize) {
        games[index(boardSize)]++;
    }

    /**
     * AI mode 2 is hard and 3 is expert; other wins are not counted.
     */
    public void addAiWin(int boardSize, int aiMode) {
        if (aiMode == 2) {
            hardWins[index(boardSize)]++;
        } else if (aiMode == 3) {
            expertWins[index(boardSize)]++;
        }
    }

    public int getGames3x3() {
        return games[0];
    }

    public int getGames6x6() {
        return games[1];
    }

    public int getGames8x8() {
        return games[2];
    }

    public int getGames10x10() {
        return games[3];
    }

    public int getHardWins3x3() {
        return hardWins[0];
    }

    public int getHardWins6x6() {
        return hardWins[1];
    }

    public int getHardWins8x8() {
        return hardWins[2];
    }

    public int getHardWins10x10() {
        return hardWins[3];
    }

    public int getExpertWins3x3() {
        return expertWins[0];
    }

    public int getExpertWins6x6() {
        return expertWins[1];
    }

    public int getExpertWins8x8() {
        return expertWins[2];
    }

    public int getExpertWins10x10() {
        return expertWins[3];
    }
}
