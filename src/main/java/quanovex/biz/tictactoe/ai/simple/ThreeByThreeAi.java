/*
 * Picks the computer's move on a 3x3 board with an alpha-beta minimax search over the shared board
 * array. Player 2 maximises the BoardHeuristic score and player 1 minimises it. The difficulty
 * sets the search depth: 1, 2 or 4 plies, while Easy defers to the superclass. The search puts
 * trial marks on the live board and removes them again. onTurn then writes the chosen cell as 2
 * and records it in move.
 */
package quanovex.biz.tictactoe.ai.simple;

import java.util.ArrayList;
import java.util.List;

import quanovex.biz.tictactoe.Game;
import quanovex.biz.tictactoe.ai.AiPlayer;

@SuppressWarnings({"JavaDoc", "UnusedDeclaration"})
public class ThreeByThreeAi extends AiPlayer{

    // The search uses this only to stop at won positions. availableMoves returns an empty list
    // once isGameWon(board, 3) holds, so a finished game is scored as a leaf.
    private Game winChecker = null;
    private BoardHeuristic heuristic = new BoardHeuristic();

    public ThreeByThreeAi(int[][] board) {
        super(board);
        winChecker = new Game();
    }

    @Override
    public void onTurn(Difficulty difficulty, int row, int col) {
        int[] bestMove;
        switch (difficulty) {
            case Easy:
                super.onTurn(difficulty, row, col);
                break;
            case Medium:
                bestMove = findBestMove(1, 2, Integer.MIN_VALUE, Integer.MAX_VALUE);
                board[bestMove[1]][bestMove[2]] = 2;
                move[0] = bestMove[1];
                move[1] = bestMove[2];
                break;
            case Hard:
                bestMove = findBestMove(2, 2, Integer.MIN_VALUE, Integer.MAX_VALUE);
                board[bestMove[1]][bestMove[2]] = 2;
                move[0] = bestMove[1];
                move[1] = bestMove[2];
                break;
            case Expert:
                bestMove = findBestMove(4, 2, Integer.MIN_VALUE, Integer.MAX_VALUE);
                board[bestMove[1]][bestMove[2]] = 2;
                move[0] = bestMove[1];
                move[1] = bestMove[2];
                break;
            default:
                break;
        }

    }

    // Returns {score, row, col}, with row and column -1 at a leaf. alpha and beta are passed by
    // value, so narrowing them stays local to this node. A max node returns its raised alpha and a
    // min node its lowered beta.
    private int[] findBestMove(int depth, int player, int alpha, int beta) {
        int best_row = -1;
        int best_col = -1;
        int score[];
        List<int[]> possibilities = availableMoves();

        if (possibilities.isEmpty() || depth == 0) {
            return new int[]{heuristic.evaluate(board), -1, -1};
        } else {
            for (int[] choice : possibilities) {
                board[choice[0]][choice[1]] = player;
                if (player == 2) {
                    score = findBestMove(depth - 1, 1, alpha, beta);
                    // The first child always beats Integer.MIN_VALUE, because heuristic scores are
                    // bounded. After that, a move replaces the best one only when it is strictly
                    // better, so ties keep the earlier cell.
                    if (score[0] > alpha) {
                        best_row = choice[0];
                        best_col = choice[1];
                        alpha = score[0];
                    }
                } else {
                    score = findBestMove(depth - 1, 2, alpha, beta);
                    if (score[0] < beta) {
                        best_row = choice[0];
                        best_col = choice[1];
                        beta = score[0];
                    }
                }
                // Undoes the trial mark before the next choice, so the shared board is unchanged
                // on return.
                board[choice[0]][choice[1]] = 0;
                // Cut-off once the window closes. The cell was cleared on the previous line, so
                // leaving the loop early still restores the board.
                if (alpha >= beta) break;
            }
            return new int[]{player == 2 ? alpha : beta, best_row, best_col};
        }
    }

    private List<int[]> availableMoves() {
        List<int[]> available = new ArrayList<int[]>();
        if (winChecker.isGameWon(board, 3)) {
            return available;
        } else {
            for (int i = 0; i < board.length; i++) {
                for (int j = 0; j < board[i].length; j++) {
                    if (board[i][j] == 0) available.add(new int[]{i, j});
                }
            }
        }
        return available;
    }
}
