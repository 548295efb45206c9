/*
 * AI opponent that mirrors the game on its own Board and picks moves with AlphaBetaSearch. Each
 * onTurn call first records the incoming move on searchBoard, then either defers to the inherited
 * player or builds a SearchConfig for the difficulty. It plays the returned principal variation
 * onto searchBoard and writes the last move into the inherited grid as mark 2 and into move.
 * onTurn is synchronized, so concurrent calls do not interleave on searchBoard.
 */
package quanovex.biz.tictactoe.ai2;

import quanovex.biz.tictactoe.ai.AiPlayer;

public class SearchPlayer extends AiPlayer {
    private Board searchBoard;
    private SearchConfig config;

    public SearchPlayer(int[][] board) {
        super(board);

        // Width and height both come from board.length, so the grid is treated as square.
        resetBoard(board.length, board.length);
    }

    public void resetBoard(int width, int height) {
        searchBoard = new Board(width, height);
    }

    public int[] getMoves() {
        return searchBoard.getMoves();
    }

    public void playMoves(int[] moves) {
        for (int i = 0; i < moves.length; i++) {
            searchBoard.makeMove(moves[i]);
        }
    }

    @Override
    public void makeFirstMove() {
        super.makeFirstMove();
        searchBoard.play(move[0], move[1]);
    }

    @Override
    public synchronized void onTurn(Difficulty difficulty, int i, int j) {
        // A coordinate of -1 or an illegal cell is not played, so the search starts from
        // searchBoard as it stands.
        if (i != -1 && j != -1 && searchBoard.isLegal(searchBoard.cellIndex(i, j))) {
            searchBoard.play(i, j);
        }

        switch (difficulty) {
            case Easy:
                // Easy falls back to the inherited player; its move is played onto searchBoard too,
                // so the search's board stays in step for a later difficulty.
                super.onTurn(difficulty, i, j);
                searchBoard.play(move[0], move[1]);

                return;
            case Medium:
                // Medium searches one ply in simplified mode with no table, pruning, early cut or
                // quick exit.
                config = new SearchConfig(1, 0.5, true);
                config.tableSize = 65536;
                config.forceEarlyCut = false;
                config.pruning = false;
                config.useTable = false;
                config.quickExit = false;

                config.simplified = true;

                break;
            case Hard:
                // Hard searches three plies and keeps the constructor's pruning and table
                // settings.
                config = new SearchConfig(3, 0.5, true);
                config.tableSize = 65536;
                config.forceEarlyCut = false;

                break;
            case Expert:
                // Expert allows depth 20 with the remaining constructor defaults.
                config = new SearchConfig(20, 0.5, true);
                config.tableSize = 65536;

                break;
            default:
                // Any other difficulty returns without a move.
                return;
        }

        int[] pv = new AlphaBetaSearch(config).getPrincipalVariation(searchBoard);

        // The principal variation is played onto searchBoard, so the last recorded move is the one
        // read back below.
        for (int k = 0; k < pv.length; k++) {
            searchBoard.makeMove(pv[k]);
        }

        int[] history = searchBoard.getMoves();
        int move = (history.length == 0) ? -1 : history[history.length - 1];

        // Only an empty target cell is filled, with mark 2.
        if (move != -1) {
            for (int row = 0; row < board.length; row++) {
                for (int col = 0; col < board[0].length; col++) {
                    if (searchBoard.cellIndex(row, col) == move) {
                        if (board[row][col] == 0) {
                            board[row][col] = 2;
                            this.move[0] = row;
                            this.move[1] = col;

                            break;
                        }
                    }
                }
            }
        }

        return;
    }
}
