package quanovex.biz.tictactoe.ai2;

public class ThreatEvaluator {

	/**
	 * Scores the position for the side to move when one move is made per turn. Results near
	 * +1000000000 mean a forced win and near -1000000000 a forced loss. Anything else returns 0.
	 */
	public static int evaluate(final Board board, final int plyFromCall) {
		int score = 0;

		int myTurn = board.getTurn();
		int opTurn = board.opponent(myTurn);
		int winLen = board.winLength;

		if (board.movesPerTurn == 1 &&
	         board.getTurnNumber() != 0 && winLen > 2) // Evaluate only non empty boards
		{
			// Find score for current player
			if (board.lineHeads[myTurn][winLen - 1].next != null) {
			
				// Weight shorter paths to WIN higher than longer ones
				score = 1000000000 - plyFromCall - 1;
			
			} else {
			
				// Find the empty cells that complete the opponent's winning lines
				int pos = -1;

				for (LineNode node = board.lineHeads[opTurn][winLen - 1].next;
						 node != null; node = node.next) {
					for (int i = 0; i < winLen; i++) {
						// Walks the line cell by cell; for example start 5, step 1, i 2 gives cell
						// 7.
						int cell = node.start + i * node.step;
						if (board.getCellState(cell) == -1) {
							// Two different winning cells of the opponent cannot both be blocked
							if (pos != -1 && pos != cell) {
								// The opponent has two different empty winning cells, so only one
								// can be blocked. A loss that comes later gets a less negative
								// score.
								return -1000000000 + plyFromCall + 2;
							}
							pos = cell;
							// Only the first empty cell of each line is taken.
							break;
						}
					}
				}
			
				if (pos == -1) {
					// Check for lines one move short of a win that are open on both ends
					for (LineNode node = board.lineHeads[myTurn][winLen - 2].next;
							 node != null; node = node.next) {
						// Both ends of the window, start and start + winLen * step, must be empty.
						if (board.getCellState(node.start) == -1 &&
								board.getCellState(node.start + winLen * node.step)
								== -1) {
							return 1000000000 - plyFromCall - 3;
						}
					}	
				}
			}
		}
		return score;
	}

}
