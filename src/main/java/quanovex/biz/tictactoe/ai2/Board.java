package quanovex.biz.tictactoe.ai2;

/**
 * Board of an m,n,k game: a width by height grid on which a player needs
 * winLength consecutive stones horizontally, vertically or diagonally to win.
 */
public class Board {

    // size of the board
    public final int width, height;

    // stones in a row needed to win
    public final int winLength;

    // length of cellStates, border cells included
    public final int cellCount;

    /**
     * Cell states:
     * -1: empty place to play
     * 0: X stone
     * 1: O stone
     * 2: border cell outside the board
     */
    private int[] cellStates;

    // For each player, the lines holding only that player's stones, listed by stone count.
    public LineNode[][] lineHeads;

    // every possible line on the board
    public LineNode[] lines;

    // Head of the list of lines without any stones in them.
    // bothHead heads the list of lines holding stones of both players.
    public LineNode freeHead, bothHead;

    // for each cell, the lines passing through it
    public LineNode[][] cellLines;

    // For each cell, the amount of lines passing through it
    public int[] lineCounts;

    // side to move and the moves it has made in the current turn
    private int turn, movesInTurn;

    // moveCount is the number of moves thus far
    private int moveCount;

    // turnNumber is the number of completed turns
    private int turnNumber;

    // cell indices of the moves played, from first to last
    private int[] moveHistory;

    // index of cell (0, 0) and the index steps along x and y
    public final int origin, stepX, stepY;

    // integer representing a hash of the board
    private long hash;

    // first side to move
    public final int startTurn;

    // the game grid
    // -1 for empty, 0 for X, 1 for O
    public final int[][] grid;

    // hash key arrays
    private long[][] cellHashKeys;
    private long[][] turnHashKeys;

    // number of moves in the first turn
    public final int movesPerFirstTurn;

    // number of moves per turn thereafter
    public final int movesPerTurn;

    @Override
    public Object clone() {
        return copy();
    }

    private Board(int width, int height, int movesPerFirstTurn, int movesPerTurn, int winLength, int firstSide, int[][] grid, long[][] cellHashKeys, long[][] turnHashKeys) {
        if (width <= 0 || height <= 0) { throw new RuntimeException("Invalid size: " + width + " " + height); }
        if (movesPerFirstTurn <= 0) { throw new RuntimeException("Invalid movesPerFirstTurn: " + movesPerFirstTurn); }
        if (movesPerTurn <= 0) { throw new RuntimeException("Invalid movesPerTurn: " + movesPerTurn); }
        if (winLength <= 0) { throw new RuntimeException("Invalid winLength: " + winLength); }
        // Each row gets one extra border cell, plus a border row above and below and one spare
        // cell, so line walks off the edge land on border state 2. Example: 3x3 gives 4*5+1 = 21
        // cells, origin 5, stepY 4.
        cellCount = (width + 1) * (height + 2) + 1;
        this.width = width;
        this.height = height;
        this.movesPerFirstTurn = movesPerFirstTurn;
        this.movesPerTurn = movesPerTurn;
        this.winLength = winLength;
        cellStates = new int[cellCount];

        // no moves yet
        turn = 0; movesInTurn = 0; moveCount = 0; turnNumber = 0; moveHistory = new int[width * height];

        // index of cell (0, 0)
        origin = width + 1 + 1;
        stepX = 1;
        stepY = width + 1;

        // mark every cell as border, then clear the playable cells
        for (int i = 0; i < cellCount; i++) {
            cellStates[i] = 2;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                cellStates[origin + stepX * x + stepY * y] = -1;
            }
        }
        // create and connect lines in lists
        buildLists();

        // initialize hash keys
        if ((cellHashKeys != null) && (turnHashKeys != null)) {
            // always use argument hashkeys if non-null
            this.cellHashKeys = cellHashKeys;
            this.turnHashKeys = turnHashKeys;
        } else {
            // if no hashkeys argument then generate own hashkeys
            initHash();
        }
        // The turn key is XORed in, out, and back in for the new side so the hash always contains
        // exactly one turn key for the current turn and move count.
        hash = 0;
        hash ^= this.turnHashKeys[turn][movesInTurn];

        startTurn = firstSide;

        this.grid = new int[height][width];
        hash ^= this.turnHashKeys[turn][movesInTurn];
        turn = firstSide;
        hash ^= this.turnHashKeys[turn][movesInTurn];

        // Stones from grid are placed through setCell so line lists and hash stay consistent; the
        // move history is not filled, so such stones cannot be undone.
        if (grid != null) {
            // fill in board argument
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int cellState = grid[y][x];
                    if (cellState != -1 && cellState != 0 && cellState != 1) {
                        throw new RuntimeException("Invalid board position");
                    }
                    // set grid
                    setCell(cellIndex(x, y), cellState);
                    // set cell dispositions
                    this.grid[y][x] = cellState;
                }
            }
        } else {
            // board argument null so empty board
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    this.grid[y][x] = -1;
                }
            }
        }
    }

    public Board(int width, int height, int movesPerFirstTurn, int movesPerTurn, int winLength) {
        this(width, height, movesPerFirstTurn, movesPerTurn, winLength, 0, null, null, null);
    }

    public Board(int width, int height) {
        this(width, height, 1 , 1, 5);
    }

    public int cellIndex(int x, int y) {
        return origin + stepX * x + stepY * y;
    }

    /**
     * Inverse of cellIndex for playable cells, using the padded row width. Example: width 3, cell
     * 5 gives column 0, row 0.
     */
    public int colOf(int c) { return c % (width + 1) - 1; }
    public int rowOf(int c) { return c / (width + 1) - 1; }

    // returns the side with current turn to make a move
    public int getTurn() { return turn; }

    // returns [index] of the opponent of the side with the given [index]
    public int opponent(int turn) {
        // precondition: turn == 0 or turn == 1
        return 1 - turn;
    }

    // returns the number of moves made in the current turn
    public int getMovesInTurn() { return movesInTurn; }

    // returns the number of turns played in the game thus far
    public int getTurnNumber() { return turnNumber; }

    // returns the number of moves remaining in the current turn
    public int getMovesRemaining() {
        if (turnNumber == 0) { return movesPerFirstTurn - movesInTurn; }
        else { return movesPerTurn - movesInTurn; }
    }

    public int getCell(int x, int y) { return cellStates[cellIndex(x, y)]; }

    public int getCellState(int cell) { return cellStates[cell]; }

    public long getHash() { return hash; }

    public int[] getMoves() {
        // returns a copy of the move history of this game
        int[] moves = new int[moveCount];
        for (int i = 0; i < moveCount; i++) {
            moves[i] = moveHistory[i];
        }
        return moves;
    }

    /**
     * A win shows as a line in the list for winLength stones of one colour; a full board also ends
     * the game.
     */
    public boolean isOver() { return (moveCount == width * height || lineHeads[0][winLength].next != null || lineHeads[1][winLength].next != null); }

    public boolean hasWinner(int pColor) {
        // precondition: pColor is 0 or 1
        return lineHeads[pColor][winLength].next != null;
    }

    /**
     * A cell lies on the line when its offset from the start is a whole number of steps below
     * winLength.
     */
    public boolean isOnLine(LineNode line, int cell) {
        int offset = cell - line.start;
        return offset >= 0 && offset / line.step < winLength && offset % line.step == 0;
    }

    /**
     * 0 horizontal, 1 anti-diagonal, 2 vertical, 3 for anything else (the down-right diagonal).
     */
    public int lineDirection(LineNode line) {
        return
                line.step == stepX ?
                        0 :
                        line.step == stepY - stepX ?
                                1 :
                                line.step == stepY ?
                                        2 :
                                        3;
    }

    public boolean isLegal(int move) { return cellStates[move] == -1 && !isOver(); }

    public boolean hasMoves() {
        return moveCount > 0;
    }

    // advance the turn by either one move or a whole turn
    public void advanceTurn() {
        // invalidate old hash
        hash ^= turnHashKeys[turn][movesInTurn];

        movesInTurn++;
        if ((turnNumber != 0 && movesInTurn >= movesPerTurn) || (turnNumber == 0 && movesInTurn >= movesPerFirstTurn)) {
            // move to next turn
            turn = 1 - turn;
            movesInTurn = 0;
            turnNumber++;
        }

        // revalidate new hash
        hash ^= turnHashKeys[turn][movesInTurn];
    }

    // move the turn back by either one move or a whole turn
    public void retreatTurn() {

        // invalidate old hash
        hash ^= turnHashKeys[turn][movesInTurn];

        movesInTurn--;
        if (movesInTurn < 0) {
            // move to previous turn
            turn = 1 - turn;
            turnNumber--;
            // turnNumber will be -1 when undoing the initial move
            if (turnNumber == 0) {
                movesInTurn = movesPerFirstTurn - 1;
            } else {
                movesInTurn = movesPerTurn - 1;
            }
        }

        // revalidate new hash
        hash ^= turnHashKeys[turn][movesInTurn];
    }

    // Makes a play at the specified x,y coordinates.
    public void play (int x, int y) {
        makeMove(origin + stepX * x + stepY * y);
    }

    /**
     * Legal only on an empty cell of an unfinished game; the history array is sized width*height
     * so it cannot overflow.
     */
    public void makeMove(int move) {
        if (!isLegal(move)) { throw new RuntimeException("Illegal move at " + move); }
        setCell(move, turn);

        advanceTurn();
        moveHistory[moveCount++] = move;
    }

    public void undo() {
        if (!hasMoves()) { throw new RuntimeException("Illegal undo"); }
        moveCount--;
        int cell = moveHistory[moveCount];

        // Turn is retreated before the cell is cleared, mirroring makeMove which sets the cell
        // before advancing.
        retreatTurn();
        setCell(cell, -1);
    }

    /**
     * Every line through the cell updates its counts and is moved to the matching list, keeping
     * the win lists and the hash in step with the stone. Setting the same state again does
     * nothing.
     */
    public void setCell(int cell, int state) {
        int oldState = cellStates[cell];

        if (oldState != state) {
            if (oldState == 0 || oldState == 1) {
                int n = lineCounts[cell];
                for (int i = 0; i < n; i++) {
                    if (oldState == 0) {
                        cellLines[cell][i].countA--;
                    }
                    if (oldState == 1) {
                        cellLines[cell][i].countB--;
                    }
                    relinkLine(cellLines[cell][i]);
                }
                // invalidate old hash
                hash ^= cellHashKeys[oldState][cell];
            }

            // update the cell
            cellStates[cell] = state;

            if (state == 0 || state == 1) {
                int n = lineCounts[cell];
                for (int i = 0; i < n; i++) {
                    if (state == 0) {
                        cellLines[cell][i].countA++;
                    } else if (state == 1) {
                        cellLines[cell][i].countB++;
                    }
                    relinkLine(cellLines[cell][i]);
                }

                // revalidate new hash
                hash ^= cellHashKeys[state][cell];
            }
        }
    }

    // moves a line into the list matching its stone counts
    private void relinkLine(LineNode line) {
        // Unlinks the line; every line always has a prev because list heads are sentinel nodes.
        line.prev.next = line.next;
        if (line.next != null) {
            line.next.prev = line.prev;
        }
        LineNode head;
        // Lines holding both colours can never complete and are grouped apart from single-colour
        // lines.
        if (line.countA > 0 && line.countB > 0) {
            head = bothHead;
        } else if (line.countA > 0) {
            head = lineHeads[0][line.countA];
        } else if (line.countB > 0) {
            head = lineHeads[1][line.countB];
        } else {
            head = freeHead;
        }
        line.next = head.next;
        line.prev = head;
        head.next = line;
        if (line.next != null) {
            line.next.prev = line;
        }
    }

    /**
     * Creates every run of winLength cells: per row, per column and per diagonal direction.
     * Example: 3x3 with winLength 3 gives 3+3+1+1 = 8 lines. A winLength larger than a side gives
     * negative counts here.
     */
    private void buildLists() {
        int nLinesHorizontal = width - winLength + 1;  // number of lines in a row
        int nLinesVertical = height - winLength + 1;  // number of lines in a column

        lines = new LineNode[height * nLinesHorizontal + width * nLinesVertical + nLinesHorizontal * nLinesVertical * 2];

        int sentinelStart = -1;
        int sentinelStep = -1;
        bothHead = new LineNode(sentinelStart, sentinelStep);
        freeHead = new LineNode(sentinelStart, sentinelStep);
        lineHeads = new LineNode[2][winLength + 1];

        for (int i = 0; i <= 1; i++) {
            for (int j = 0; j < winLength + 1; j ++) {
                lineHeads[i][j] = new LineNode(sentinelStart, sentinelStep);
            }
        }
        cellLines = new LineNode[cellCount][];
        lineCounts = new int[cellCount];
        for (int i = 0; i < cellCount; i++) {
            // Four directions with at most winLength lines each through any cell.
            cellLines[i] = new LineNode[winLength * 4]; // at most winLength lines per direction pass through a cell
        }
        int i = 0;
        // horizontal lines
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < nLinesHorizontal; x++) {
                appendLine(new LineNode(cellIndex(x, y), stepX), i++);
            }
        }
        // vertical lines
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < nLinesVertical; y++) {
                appendLine(new LineNode(cellIndex(x, y), stepY), i++);
            }
        }
        // diagonal lines
        for (int x = 0; x < nLinesHorizontal; x++) {
            for (int y = 0; y < nLinesVertical; y++) {
                appendLine(new LineNode(cellIndex(x, y), stepX + stepY), i++);
            }
        }
        // anti-diagonal lines
        for (int x = winLength-1; x < width; x++) {
            for (int y = 0; y < nLinesVertical; y++) {
                appendLine(new LineNode(cellIndex(x, y), -stepX + stepY), i++);
            }
        }
    }

    private void appendLine(LineNode line, int i) {
        // Insert line into the list of all lines.
        lines[i] = line;

        // Put the line in the freeHead list, which are the lines without stones in them.
        line.prev = freeHead;
        line.next = freeHead.next;
        freeHead.next = line;
        if (line.next != null) {
            line.next.prev = line;
        }

        for (int j = 0; j < winLength; j++) {
            int cell = line.start + line.step * j;
            cellLines[cell][lineCounts[cell]++] = line;
        }
    }

    /**
     * Turn keys are indexed by moves made in the turn, so the larger of the two per-turn limits
     * bounds that index.
     */
    private void initHash() {
        // largest possible number of moves per turn
        int n;
        if (movesPerTurn > movesPerFirstTurn) {
            n = movesPerTurn;
        }
        else {
            n = movesPerFirstTurn;
        }

        cellHashKeys = new long[2][cellCount];
        turnHashKeys = new long[2][n];

        // fill cell hash keys
        for(int i = 0; i < cellCount; i++) {
            cellHashKeys[0][i] = Rng.nextLong();
            cellHashKeys[1][i] = Rng.nextLong();
        }

        // fill turn hash keys
        for(int i = 0; i < n; i++) {
            turnHashKeys[0][i] = Rng.nextLong();
            turnHashKeys[1][i] = Rng.nextLong();
        }

    }

    @Override
    public String toString() {
        String s = "";
        if (isOver()) {
            if (hasWinner(0)) {
                s += "X wins!\n";
            } else if (hasWinner(1)) {
                s += "O wins!\n";
            } else {
                s += "Draw!\n";
            }
        } else {
            s += (turn == 0 ? "X" : "O") + " to move:" + "\n";
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cell = cellIndex(x, y);
                if (cellStates[cell] == -1) { s += "."; }
                else if (cellStates[cell] == 0) { s += "X"; }
                else if (cellStates[cell] == 1) { s += "O"; }
                else s += "#";
            }
            s += "\n";
        }

        return s;
    }

    /**
     * Shares the hash key arrays so copies produce comparable hashes, and replays the history so
     * turn state and hash match this board.
     */
    public Board copy() {
        Board copy = new Board(width, height, movesPerFirstTurn, movesPerTurn, winLength, startTurn, grid, cellHashKeys, turnHashKeys);
        for (int i = 0; i < moveCount; i++) {
            copy.makeMove(moveHistory[i]);
        }
        return copy;
    }
}
