/*
 * Wraps a ten-byte message buffer. Index 0 is the header, indexes 1 to 3 hold row, column and
 * player, 4 and 6 hold flags stored as 1 or 0, 5 holds the move count, and 7 to 9 have no
 * accessor. Setters narrow to a byte, so setRow(130) reads back as -126.
 */
package quanovex.biz.tictactoe.online;

import java.util.Arrays;

public class PackedState {

    private byte[] bytes = new byte[10]; // 10 message bytes

    /**
     * pack must be non-null, and an array of any other length is ignored, leaving the buffer's
     * bytes as they were.
     */
    public void setBytes(byte[] pack) {
        if (bytes.length == pack.length) {
            bytes = Arrays.copyOf(pack, pack.length);
        }
    }

    public byte[] getBytes() {
        return Arrays.copyOf(bytes, bytes.length);
    }

    public void setHeader(short header) {
        bytes[0] = (byte) header;
    }

    public short getHeader() {
        return (short) bytes[0];
    }

    public int getRow() {
        return bytes[1];
    }

    public void setRow(int row) {
        bytes[1] = (byte) row;
    }

    public int getColumn() {
        return bytes[2];
    }

    public void setColumn(int column) {
        bytes[2] = (byte) column;
    }

    public int getPlayer() {
        return bytes[3];
    }

    public void setPlayer(int playerId) {
        bytes[3] = (byte) playerId;
    }

    public boolean isReady() {
        // Only exactly 1 counts as set; any other byte reads false.
        return (bytes[4] == 1);
    }

    public void setReady(boolean ready) {
        bytes[4] = (byte) (ready ? 1 : 0);
    }

    public int getMoves() {
        return bytes[5];
    }

    public void setMoves(int moves) {
        bytes[5] = (byte) moves;
    }

    public boolean isSwapped() {
        return (bytes[6] == 1);
    }

    public void setSwapped(boolean swapped) {
        bytes[6] = (byte) (swapped ? 1 : 0);
    }

    @Override
    public String toString() {
        String text = "";
        for (int i = 0; i < bytes.length; i++) {
            text += i + " = " + bytes[i] + "\n";
        }
        return text;
    }
}
