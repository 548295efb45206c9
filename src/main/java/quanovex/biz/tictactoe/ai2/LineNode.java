/*
 * Doubly linked node for a line over cells start + step * i, with two counters that addLineWeights
 * turns into a weight.
 */
package quanovex.biz.tictactoe.ai2;

public class LineNode {
    public final int start;
    public final int step;
    public int countA;
    public int countB;
    public LineNode prev;
    public LineNode next;

    public LineNode(int start, int step) {
        this.start = start;
        this.step = step;

        this.countA = 0;
        this.countB = 0;
        this.prev = null;
        this.next = null;
    }
}
