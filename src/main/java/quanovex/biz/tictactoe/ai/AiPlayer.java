/*
 * Base for computer players that write their mark, 2, straight into the board array given to the
 * constructor and record the chosen cell in move as row and column. onTurn here acts only for
 * Easy.
 */
package quanovex.biz.tictactoe.ai;

import java.util.Random;

import quanovex.biz.tictactoe.game.GameSettings;

public abstract class AiPlayer extends GameSettings {

    protected int[][] board = null;
    protected int[] move = new int[2];

    //enums
    public enum Difficulty {
        Easy, Medium, Hard, Expert
    }

    //constructors
    public AiPlayer(int[][] board) {
        this.board = board;
    }

    //public methods
    public int[] getLastMove() {
        // Returns the internal array, so later moves show through it.
        return (move);
    }

    public void onTurn(Difficulty difficulty, int row, int col) {
        if (difficulty == Difficulty.Easy) {
            makeRandomMove();
        }
    }

    public void makeFirstMove() {
        makeRandomMove();
    }

    //protected methods
    protected void makeRandomMove() {
        Random rand = new Random();

        // Makes at most board.length tries: a random cell if it is empty, otherwise the first
        // empty cell of row i. On a full board no move is made and move keeps its old value.
        for(int i = 0; i < board.length; i++) {
            //get random row/column
            int r = rand.nextInt(board.length);
            int c = rand.nextInt(board[i].length);

            //verify move is valid
            if(board[r][c] == 0) {
                board[r][c] = 2;

                move[0] = r;
                move[1] = c;

                break;
            }

            //otherwise take the first empty cell of row i
            for(int x = 0; x < board[i].length; x++) {
                if(board[i][x] == 0) {
                    board[i][x] = 2;

                    move[0] = i;
                    move[1] = x;

                    return;
                }
            }
        }
    }



}
