/*
 * Scores a 3x3 board for the player marked 2 by adding up a score for each of its eight lines:
 * three rows, three columns and two diagonals. A line with only 2-marks scores +1, +10 or +100 for
 * one, two or three marks. A line with only 1-marks scores the same amounts, negated. A line
 * holding both marks, or none, scores 0.
 */
package quanovex.biz.tictactoe.ai.simple;

import quanovex.biz.tictactoe.ai.Opponent;

@SuppressWarnings({"JavaDoc", "UnusedDeclaration"})
public class BoardHeuristic extends Opponent {

    public int evaluate(int[][] board) {
        int score = 0;

        score = score + scoreLine(0, 0, 0, 1, 0, 2, board);
        score = score + scoreLine(1, 0, 1, 1, 1, 2, board);
        score = score + scoreLine(2, 0, 2, 1, 2, 2, board);
        score = score + scoreLine(0, 0, 1, 0, 2, 0, board);
        score = score + scoreLine(0, 1, 1, 1, 2, 1, board);
        score = score + scoreLine(0, 2, 1, 2, 2, 2, board);
        score = score + scoreLine(0, 0, 1, 1, 2, 2, board);
        score = score + scoreLine(0, 2, 1, 1, 2, 0, board);

        return score;
    }

    // Walks the three cells in order and carries a signed count. For cells 2,0,2 the score goes 1,
    // stays 1, then becomes 10. For cells 2,1,x it returns 0 as soon as the 1 is seen. Any cell
    // value other than 1 or 2 counts as empty.
    private int scoreLine(int row1, int col1, int row2, int col2, int row3, int col3, int[][] board) {
        int score = 0;

        if (board[row1][col1] == 2) {
            score = 1;
        } else if (board[row1][col1] == 1) {
            score = -1;
        }

        if (board[row2][col2] == 2) {
            if (score == 1) {
                score = 10;
            } else if (score == -1) {
                return 0;
            } else {
                score = 1;
            }
        } else if (board[row2][col2] == 1) {
            if (score == -1) {
                score = -10;
            } else if (score == 1) {
                return 0;
            } else {
                score = -1;
            }
        }

        if (board[row3][col3] == 2) {
            if (score > 0) {
                // A positive score here is 1 or 10, so the third matching mark gives 10 or 100.
                score *= 10;
            } else if (score < 0) {
                return 0;
            } else {
                score = 1;
            }
        } else if (board[row3][col3] == 1) {
            if (score < 0) {
                score *= 10;
            } else if (score > 0) {
                return 0;
            } else {
                score = -1;
            }
        }

        return score;
    }
}
