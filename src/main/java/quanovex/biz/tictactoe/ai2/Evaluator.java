/*
 * Static scoring functions that turn a Board into an int for the search. One is a hash-derived
 * pseudo-score, two sum the board's per-player line lists by length, and two scan every cell whose
 * value is not -1 and inspect its eight neighbours. The line and grid scores are signed against
 * board.getTurn(), so the side to move decides which counts add and which subtract.
 */
package quanovex.biz.tictactoe.ai2;

public class Evaluator {
    public static int hashEvaluate(Board board) {
        // Clearing the sign bit keeps the remainder in 0..200000, so the result always lies in
        // -100000..100000.
        long value = (board.getHash() & 0x7FFF_FFFF_FFFF_FFFFL) % 200_001 - 100_000;

        return (int) value;
    }
    //weighted count of lines for the player to move minus the same for the other player,
    //for every line length below winLength
    public static int lineScore(Board board) {
        int score = 0;
        int player = board.getTurn();
        int opponent = board.opponent(player);

        for (int i = 1; i < board.winLength; i++) {
            LineNode current = board.lineHeads[player][i].next;
            while (current != null) {
                // The shift binds after the multiplication, so each line adds 2 << 2i: 8 for
                // length 1, 32 for length 2, 128 for length 3.
                score += 2 << i * 2;
                current = current.next;
            }

            current = board.lineHeads[opponent][i].next;
            while (current != null) {
                current = current.next;
                score -= 2 << i * 2;
            }
        }

        return score;
    }

    public static int weightedLineScore(Board board, int player, double playerWeight, double opponentWeight) {
        double score = 0;
        int activePlayer = board.getTurn();
        int inactivePlayer = board.opponent(activePlayer);

        // The weights are swapped onto whoever is to move, so playerWeight applies to the given
        // player's lines whether or not it is that player's turn.
        double activeWeight = activePlayer == player ? playerWeight : opponentWeight;
        double inactiveWeight = activePlayer == player ? opponentWeight : playerWeight;

        for (int i = 1; i < board.winLength; i++) {
            LineNode current = board.lineHeads[activePlayer][i].next;
            while (current != null) {
                score += (2 << i * 2) * activeWeight;
                current = current.next;
            }

            current = board.lineHeads[inactivePlayer][i].next;
            while (current != null) {
                score -= (2 << i * 2) * inactiveWeight;
                current = current.next;
            }
        }

        // nextIntBelow(201) yields 0..200, so the noise is -100..100 and equal positions can score
        // differently.
        int noise = Rng.nextIntBelow(201) - 100;

        return (int) Math.round(score) + noise;
    }

    public static int libertyScore(Board board) {
        return scoreLiberties(board, 1);
    }

    public static int negatedLibertyScore(Board board) {
        return scoreLiberties(board, -1);
    }

    public static int scoreLiberties(Board board, int mult) {
        int opponent = board.getTurn();

        int[] dx = {-1, 0, 1, -1, 1, -1, 0, 1};
        int[] dy = {-1, -1, -1, 0, 0, 1, 1, 1};

        int totalScore = 0;

        for (int x = 0; x < board.width; x++) {
            for (int y = 0; y < board.height; y++) {
                if (board.getCell(x, y) == -1) {
                    continue;
                }

                // Cells equal to getTurn() count against mult and other occupied cells for it:
                // with mult 1, a getTurn() cell with three -1 neighbours adds -3.
                int internalMult = (board.getCell(x, y) == opponent) ? (mult * -1) : (mult * 1);

                for (int dir = 0; dir < 8; dir++) {
                    if (board.getCell(dx[dir] + x, dy[dir] + y) == -1) {
                        totalScore += internalMult;
                    }
                }
            }
        }

        return totalScore;
    }

    public static int countNeighbourSelf(Board board) {
        int opponent = board.getTurn();

        int[] dx = {-1, 0, 1, -1, 1, -1, 0, 1};
        int[] dy = {-1, -1, -1, 0, 0, 1, 1, 1};

        int totalScore = 0;

        for (int x = 0; x < board.width; x++) {
            for (int y = 0; y < board.height; y++) {
                if (board.getCell(x, y) == -1) {
                    continue;
                }

                // Each neighbour equal to getTurn() adds -1 around a getTurn() cell and +1 around
                // any other non-(-1) cell.
                int mult = (board.getCell(x, y) == opponent) ? -1 : 1;

                for (int dir = 0; dir < 8; dir++) {
                    if (board.getCell(dx[dir] + x, dy[dir] + y) == opponent) {
                        totalScore += mult;
                    }
                }
            }
        }

        return totalScore;
    }
}
