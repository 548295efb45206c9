/*
 * Builds move lists for the search in caller-owned int arrays and scores them in a parallel
 * weights array. The list builders write cell indices into dest from index 0 and return how many
 * they wrote; dest must have room for every entry, as no length is checked. The weight helpers
 * accumulate with +=, and weights[i] belongs to moves[i], so zeroPrefix should clear the prefix
 * before the first helper runs.
 */
package quanovex.biz.tictactoe.ai2;

public class MoveGenerator {
    private static int[] dx = {-1, 0, 1, -1, 1, -1, 0, 1};
    private static int[] dy = {-1, -1, -1, 0, 0, 1, 1, 1};

    /**
     * Rows are scanned with j outer, so dest holds legal cells in row-major order.
     */
    public static int getEmptyCells(Board board, int[] dest) {
        int ptr = 0;

        for (int j = 0; j < board.height; j++) {
            for (int i = 0; i < board.width; i++) {
                int cell = board.cellIndex(i, j);

                if (board.isLegal(cell)) {
                    dest[ptr++] = cell;
                }
            }
        }

        return ptr;
    }

    /**
     * Keeps a legal cell when any cell up to two columns and two rows away holds a value other
     * than 2 and -1, a 5x5 window around the cell.
     */
    public static int getCandidateMoves(Board board, int[] dest) {
        int ptr = 0;

        for (int j = 0; j < board.height; j++) {
            cellLabel:
            for (int i = 0; i < board.width; i++) {
                int cell = board.cellIndex(i, j);

                if (!board.isLegal(cell)) {
                    continue;
                }

                for (int m = -2; m <= 2; m++) {
                    for (int n = -2; n <= 2; n++) {
                        if (i + n < 0 || i + n >= board.width) {
                            continue;
                        }

                        if (j + m < 0 || j + m > board.height) {
                            continue;
                        }

                        int piece = board.getCell(i + n, j + m);

                        if (piece != 2 && piece != -1) {
                            dest[ptr++] = cell;

                            // Once one qualifying cell is found the cell is recorded and the scan
                            // moves to the next column, so each cell is added at most once.
                            continue cellLabel;
                        }
                    }
                }
            }
        }

        // The centre is appended when legal and absent, so it stays available even if no other
        // cell qualifies; on a 15x15 board it is cellIndex(7, 7).
        int center = board.cellIndex(board.width / 2, board.height / 2);

        if (board.isLegal(center)) {
            boolean contains = false;

            for (int i = 0; i < ptr; i++) {
                if (dest[i] == center) {
                    contains = true;

                    break;
                }
            }

            if (!contains) {
                dest[ptr++] = board.cellIndex(board.width / 2, board.height / 2);
            }
        }

        return ptr;
    }

    public static int getFilteredCandidates(Board board, int[] dest) {
        int ptr = 0;

        for (int j = 0; j < board.height; j++) {
            cellLabel:
            for (int i = 0; i < board.width; i++) {
                int cell = board.cellIndex(i, j);

                if (!board.isLegal(cell)) {
                    continue;
                }

                for (int m = -2; m <= 2; m++) {
                    for (int n = -2; n <= 2; n++) {
                        if (i + n < 0 || i + n >= board.width) {
                            continue;
                        }

                        if (j + m < 0 || j + m > board.height) {
                            continue;
                        }

                        // Products of ±2 are the offsets (±1, ±2) and (±2, ±1), so 8 of the 25
                        // window offsets are skipped and 17 remain.
                        if (m * n == 2 || m * n == -2) {
                            continue;
                        }

                        int piece = board.getCell(i + n, j + m);

                        if (piece != 2 && piece != -1) {
                            dest[ptr++] = cell;

                            continue cellLabel;
                        }
                    }
                }
            }
        }

        int center = board.cellIndex(board.width / 2, board.height / 2);

        if (board.isLegal(center)) {
            boolean contains = false;

            for (int i = 0; i < ptr; i++) {
                if (dest[i] == center) {
                    contains = true;

                    break;
                }
            }

            if (!contains) {
                dest[ptr++] = board.cellIndex(board.width / 2, board.height / 2);
            }
        }

        return ptr;
    }

    public static int findForcedMoves(Board board, int[] dest) {
        // Indices 0 and 1 are reserved for the two end cells of an opponent threat, so appended
        // cells start at index 2.
        int ptr = 2;

        int player = board.getTurn();
        int opponent = board.opponent(player);

        int k = board.winLength;

        // The checks below read lists k - 1 and k - 2, and only run with one move per turn, after
        // turn 0 and for win lengths above 2; otherwise 0 is returned.
        if (board.movesPerTurn != 1 || board.getTurnNumber() == 0 || k <= 2) {
            return 0;
        }

        // Only the first line of length k - 1 is examined; its first -1 cell among offsets 0..k-1
        // becomes the single move.
        LineNode line = board.lineHeads[player][k - 1].next;

        if (line != null) {
            //checking if player can win immediately

            for (int i = 0; i < k; i++) {
                int cell = line.start + line.step * i;

                if (board.getCellState(cell) == -1) {
                    dest[0] = cell;

                    return 1;
                }
            }
        }

        line = board.lineHeads[opponent][k - 1].next;

        if (line != null) {
            //blocking the opponent's immediate win

            for (int i = 0; i < k; i++) {
                int cell = line.start + line.step * i;

                if (board.getCellState(cell) == -1) {
                    dest[0] = cell;

                    return 1;
                }
            }
        }

        line = board.lineHeads[player][k - 2].next;

        while (line != null) {
            // A k - 2 line is open when both start and start + step * k are -1; with k = 5, start
            // 10 and step 1 those are cells 10 and 15, and the interior is 11..14.
            if (board.getCellState(line.start) != -1 || board.getCellState(line.start + line.step * k) != -1) {
                line = line.next;

                continue;
            }

            for (int i = 1; i < k; i++) {
                int cell = line.start + line.step * i;

                if (board.getCellState(cell) == -1) {
                    dest[0] = cell;

                    return 1;
                }
            }

            // Reached only when an open own line has no -1 interior cell.
            throw new RuntimeException("Forced moves - board integrity error?");
        }

        line = board.lineHeads[opponent][k - 2].next;

        boolean hasThreat = false;

        while (line != null) {
            // Only the first open opponent line is used: its ends go to dest[0] and dest[1] and
            // its -1 interior cells follow.
            if (board.getCellState(line.start) == -1 && board.getCellState(line.start + line.step * k) == -1) {
                dest[0] = line.start;
                dest[1] = line.start + k * line.step;

                hasThreat = true;

                for (int i = 1; i < k; i++) {
                    int cell = line.start + line.step * i;

                    if (board.getCellState(cell) == -1) {
                        dest[ptr++] = cell;
                    }
                }

                break;
            }

            line = line.next;
        }

        if (!hasThreat) {
            return 0;
        }

        // Own k - 2 lines with empty cells are appended without duplicates; the count of dest's
        // cells is returned.
        line = board.lineHeads[player][k - 2].next;

        while (line != null) {
            for (int i = 0; i < k; i++) {
                int cell = line.start + line.step * i;

                if (board.getCellState(cell) == -1) {
                    //checking if it's already added

                    boolean isAdded = false;

                    // The duplicate check covers the whole prefix, ends included, so a cell shared
                    // with the threat line or between own lines appears once.
                    for (int j = 0; j < ptr; j++) {
                        if (dest[j] == cell) {
                            isAdded = true;

                            break;
                        }
                    }

                    if (!isAdded) {
                        dest[ptr++] = cell;
                    }
                }
            }

            line = line.next;
        }

        return ptr;
    }

    public static void zeroPrefix(int count, int[] weights) {
        for (int i = 0; i < count; i++) {
            weights[i] = 0;
        }
    }

    public static void addLineWeights(Board board, int count, int[] moves, int[] weights) {
        for (int i = 0; i < count; i++) {
            int move = moves[i];

            int localScore = 0;

            // Each line through the move adds 0 when both counters are positive, 1 << count when
            // only one is, and 1 when both are zero; a line with countA 3 and countB 0 adds 8.
            for (int j = 0; j < board.lineCounts[move]; j++) {
                LineNode line = board.cellLines[move][j];

                if (line.countA > 0 && line.countB > 0) {
                    localScore += 0;
                } else if (line.countA > 0) {
                    localScore += (1 << line.countA);
                } else if (line.countB > 0) {
                    localScore += (1 << line.countB);
                } else {
                    localScore += 1;
                }
            }

            // Added, not stored, so weights keeps whatever earlier helpers put there.
            weights[i] += localScore;
        }
    }

    public static void addWeights(int count, int[] moves, int[] weights, int[] addition) {
        for (int i = 0; i < count; i++) {
            // addition is indexed by cell, not by list position, so it needs an entry for every
            // cell index in moves.
            weights[i] += addition[moves[i]];
        }
    }

    public static void adjustNeighbourScores(Board board, int count, int[] moves, int[] weights) {
        int player = board.getTurn();
        int opponent = board.opponent(player);

        for (int i = 0; i < count; i++) {
            int move = moves[i];

            for (int dir = 0; dir < 8; dir++) {
                // Offsets are scaled by stepX and stepY into cell indices; each neighbour held by
                // the player to move costs 1 and each held by the opponent adds 1.
                int neighbourCell = move + dx[dir] * board.stepX + dy[dir] * board.stepY;

                if (board.getCellState(neighbourCell) == player) {
                    weights[i] -= 1;
                }

                if (board.getCellState(neighbourCell) == opponent) {
                    weights[i] += 1;
                }
            }
        }
    }
}
