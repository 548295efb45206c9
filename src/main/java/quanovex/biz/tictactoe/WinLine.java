/*
 * Value holder for the last win found: the start and end cells as row and column pairs, the
 * winning player's mark and the line's direction, with 0 and UNKNOWN meaning no win.
 */
package quanovex.biz.tictactoe;

import java.io.Serializable;

public class WinLine implements Serializable {

    private int start[];
    private int end[];
    private int mPlayer = 0;
    private Direction direction = Direction.UNKNOWN;

    //enums
    public enum Direction {
        UNKNOWN, HORIZONTAL, VERTICAL, DIAGONAL1, DIAGONAL2
    }

    {
        start = new int[]{0,0};
        end = new int[]{0,0};
    }

    //public methods
    public int[] getStart() {
        // Returns a new array, so callers cannot change the stored coordinates.
        return new int[]{start[0], start[1]};
    }

    public int[] getEnd() {
        return new int[]{end[0], end[1]};
    }

    public int getWinner() {
        return mPlayer;
    }

    public Direction getDirection() {
        return direction;
    }

    public void set(int startRow, int startCol, int endRow, int endCol, int player, Direction direction) {
        start[0] = startRow;
        start[1] = startCol;
        end[0] = endRow;
        end[1] = endCol;
        mPlayer = player;
        this.direction = direction;
    }

    public void clear() {
        start[0] = 0;
        start[1] = 0;
        end[0] = 0;
        end[1] = 0;
        mPlayer = 0;
        direction = Direction.UNKNOWN;
    }



}
