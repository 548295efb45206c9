/*
 * Decides the state of a grid in which 0 is an empty cell and 1 and 2 are the two players' marks.
 * canContinue calls isGameWon and then isBoardFull. isGameWon runs the horizontal, vertical and
 * two diagonal scans in that order and stops at the first one that finds winLength equal marks in
 * a row. That scan writes the run's end cells, player and direction into the one shared WinLine,
 * and a failed check clears it, so getWinningLine reflects the most recent check.
 */
package quanovex.biz.tictactoe;

import java.io.Serializable;

public class Game implements Serializable {

    /**
     * Created by the constructor and reused for the object's whole life; the scans and reset
     * overwrite it in place rather than replacing it.
     */
    private WinLine mBoard = null;

    //constructors
    public Game() {
        mBoard = new WinLine();
    }

    //public methods
    public void reset() {
        if(mBoard != null)
            mBoard.clear();
    }

    public WinLine getWinningLine() {
        // Returns the live object, not a copy, so a later isGameWon call changes what the caller
        // already holds.
        return mBoard;
    }

    public boolean isBoardFull(int[][] board) {
        boolean isFull = false;
        int counter = 0;

        // Counts empty cells, and the board is full only when none remain; a board with no rows
        // has nothing to count and is reported full.
        for(int r = 0; r < board.length; r++) {
            // Every row is read with the first row's width, so the grid must be rectangular.
            for(int c = 0; c < board[0].length; c++) {
                counter = (board[r][c] == 0) ? ++counter : counter;
            }
        }

        isFull = (counter == 0) ? true : isFull;

        return isFull;
    }

    /**
     * Returns true when some player has a winning run and false otherwise; on false the recorded
     * win line is cleared, on true mBoard holds the first run found.
     */
    public boolean isGameWon(int[][] board, int winLength) {
        boolean isWon = true;

        //check all state possibilities
        if(!checkHorizontal(board, winLength) && !checkVertical(board, winLength) &&
                !checkDiagonal1(board, winLength) && !checkDiagonal2(board, winLength)) {
            isWon = false;
            mBoard.clear();
        }

        return isWon;
    }

    /**
     * Returns false as soon as a run exists or the board is full; isGameWon runs first and so
     * always updates or clears mBoard.
     */
    public boolean canContinue(int[][] board, int winLength) {
        boolean isInProgress = true;

        if(isGameWon(board, winLength) || isBoardFull(board))
            isInProgress = false;

        return isInProgress;
    }

    //private methods
    private boolean checkHorizontal(int[][] board, int winLength) {
        // hasWin is never changed: the early returns give true and falling out of the loops gives
        // false.
        boolean hasWin = true;

        for(int r = 0; r < board.length; r++) {
            // Each row starts with fresh counters; a run counts consecutive equal marks for one
            // player, and any other value resets it to zero.
            short run1 = 0;
            short run2 = 0;

            for(int i = 0; i < board[r].length; i++) {
                //check run1
                if(board[r][i] == 1) {
                    run1++;

                    if(run1 == winLength) {
                        // The run ends at column i, so it starts winLength-1 cells earlier: with
                        // winLength 3 and marks in columns 2, 3 and 4, i is 4 and the start column
                        // is 4-(3-1)=2.
                        mBoard.set(r, i-(run1-1), r, i, 1, WinLine.Direction.HORIZONTAL);
                        return hasWin;
                    }
                }
                else
                    run1 = 0;

                //check run2
                if(board[r][i] == 2) {
                    run2++;

                    if(run2 == winLength) {
                        mBoard.set(r, i-(run2-1), r, i, 2, WinLine.Direction.HORIZONTAL);
                        return hasWin;
                    }
                }
                else
                    run2 = 0;
            }
        }

        return false;
    }

    private boolean checkVertical(int[][] board, int winLength) {
        boolean hasWin = true;

        for(int c = 0; c < board.length; c++) {
            short run1 = 0;
            short run2 = 0;

            for(int i = 0; i < board[c].length; i++) {
                //check run1
                if(board[i][c] == 1) {
                    run1++;

                    if(run1 == winLength) {
                        mBoard.set(i-(run1-1), c, i, c, 1, WinLine.Direction.VERTICAL);
                        return hasWin;
                    }
                }
                else
                    run1 = 0;

                //check run2
                if(board[i][c] == 2) {
                    run2++;

                    if(run2 == winLength) {
                        mBoard.set(i-(run2-1), c, i, c, 2, WinLine.Direction.VERTICAL);
                        return hasWin;
                    }
                }
                else
                    run2 = 0;
            }
        }

        return false;
    }

    private boolean checkDiagonal1(int[][] board, int winLength) {
        boolean hasWin = true;

        for(int r = 0; r < board.length; r++) {
            for(int c = 0; c < board[r].length; c++) {
                // Every cell is a starting point, and the walk moves down and to the right until
                // it leaves the grid, with the counters reset for each start.
                int row = r;
                int col = c;
                short run1 = 0;
                short run2 = 0;

                while(row < board.length && col < board[r].length) {
                    //check run1
                    if(board[row][col] == 1) {
                        run1++;

                        if(run1 == winLength) {
                            // Row and column both step back winLength-1 from the end cell, so a
                            // run of 3 ending at (3,3) starts at (1,1).
                            mBoard.set(row-(run1-1), col-(run1-1), row, col, 1, WinLine.Direction.DIAGONAL1);
                            return hasWin;
                        }
                    }
                    else
                        run1 = 0;

                    //check run2
                    if(board[row][col] == 2) {
                        run2++;

                        if(run2 == winLength) {
                            mBoard.set(row-(run2-1), col-(run2-1), row, col, 2, WinLine.Direction.DIAGONAL1);
                            return hasWin;
                        }
                    }
                    else
                        run2 = 0;

                    row++;
                    col++;
                }
            }
        }

        return false;
    }

    private boolean checkDiagonal2(int[][] board, int winLength) {
        boolean hasWin = true;

        for(int r = 0; r < board.length; r++) {
            // Columns are taken from right to left and the walk moves down and to the left,
            // covering the anti-diagonals.
            for(int c = board[r].length-1; c >= 0; c--) {
                int row = r;
                int col = c;
                short run1 = 0;
                short run2 = 0;

                while(row < board.length && col >= 0) {
                    //check run1
                    if(board[row][col] == 1) {
                        run1++;

                        if(run1 == winLength) {
                            // Going back up an anti-diagonal the row falls and the column rises,
                            // so a run of 3 ending at (2,0) starts at (0,2).
                            mBoard.set(row-(run1-1), col+(run1-1), row, col, 1, WinLine.Direction.DIAGONAL2);
                            return hasWin;
                        }
                    }
                    else
                        run1 = 0;

                    //check run2
                    if(board[row][col] == 2) {
                        run2++;

                        if(run2 == winLength) {
                            mBoard.set(row-(run2-1), col+(run2-1), row, col, 2, WinLine.Direction.DIAGONAL2);
                            return hasWin;
                        }
                    }
                    else
                        run2 = 0;

                    row++;
                    col--;
                }
            }
        }

        return false;
    }

}
