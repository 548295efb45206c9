/*
 * Checks Game's end-of-game rules on hand-built grids: isGameWon for a run of the given length,
 * canContinue turning false once a game is won or the board is full, isBoardFull, and the WinLine
 * that getWinningLine reports. Each grid comes from board. assertWin runs one Game through these
 * checks in order and reads the winning line only after isGameWon and canContinue have run on that
 * Game.
 */
package quanovex.biz.tictactoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The win, draw and win-line rules of Game on 3x3 (three in a row) and 10x10 (five in a row). */
public class GameTest {

	/**
	 * Builds a size x size grid of zeros (empty) and writes player into each listed {row, col}
	 * cell; a cell outside the grid throws ArrayIndexOutOfBoundsException.
	 */
	private static int[][] board(int size, int player, int[]... cells) {
		int[][] b = new int[size][size];
		for (int[] c : cells) {
			b[c[0]][c[1]] = player;
		}
		return b;
	}

	/**
	 * A new Game is made on each call, so no line found by an earlier check is read here; start
	 * and end are compared as {row, col} arrays.
	 */
	private static void assertWin(int[][] b, int length, int winner, WinLine.Direction dir, int[] start, int[] end) {
		Game game = new Game();
		assertTrue(game.isGameWon(b, length));
		assertFalse(game.canContinue(b, length));
		WinLine line = game.getWinningLine();
		assertEquals(winner, line.getWinner());
		assertEquals(dir, line.getDirection());
		assertArrayEquals(start, line.getStart());
		assertArrayEquals(end, line.getEnd());
	}

	@Test
	public void fiveInARowWinsAtTheBoardEdges() {
		assertWin(board(10, 1, new int[] {9, 5}, new int[] {9, 6}, new int[] {9, 7}, new int[] {9, 8}, new int[] {9, 9}),
				5, 1, WinLine.Direction.HORIZONTAL, new int[] {9, 5}, new int[] {9, 9});
		assertWin(board(10, 2, new int[] {5, 9}, new int[] {6, 9}, new int[] {7, 9}, new int[] {8, 9}, new int[] {9, 9}),
				5, 2, WinLine.Direction.VERTICAL, new int[] {5, 9}, new int[] {9, 9});
		assertWin(board(10, 1, new int[] {5, 5}, new int[] {6, 6}, new int[] {7, 7}, new int[] {8, 8}, new int[] {9, 9}),
				5, 1, WinLine.Direction.DIAGONAL1, new int[] {5, 5}, new int[] {9, 9});
		// The anti-diagonal run goes from {0, 4} to {4, 0}: the row rises while the column falls,
		// and the reported start is its top-right end.
		assertWin(board(10, 2, new int[] {0, 4}, new int[] {1, 3}, new int[] {2, 2}, new int[] {3, 1}, new int[] {4, 0}),
				5, 2, WinLine.Direction.DIAGONAL2, new int[] {0, 4}, new int[] {4, 0});
	}

	@Test
	public void fourOrABrokenFiveDoNotWin() {
		Game game = new Game();
		int[][] four = board(10, 1, new int[] {3, 6}, new int[] {3, 7}, new int[] {3, 8}, new int[] {3, 9});
		assertFalse(game.isGameWon(four, 5));
		assertTrue(game.canContinue(four, 5));
		int[][] broken = board(10, 2, new int[] {0, 0}, new int[] {1, 1}, new int[] {3, 3}, new int[] {4, 4}, new int[] {5, 5});
		// Player 1's stone at {2, 2} splits player 2's diagonal into runs of two and three, so no
		// run of five exists.
		broken[2][2] = 1;
		assertFalse(game.isGameWon(broken, 5));
		// three of a kind is a win only where three wins
		assertTrue(game.isGameWon(board(10, 1, new int[] {0, 0}, new int[] {0, 1}, new int[] {0, 2}), 3));
		assertFalse(game.isGameWon(board(10, 1, new int[] {0, 0}, new int[] {0, 1}, new int[] {0, 2}), 5));
	}

	@Test
	public void fullBoardWithoutALineIsADraw() {
		Game game = new Game();
		// Every cell is filled and no row, column or diagonal holds three of one player; the main
		// diagonal, for example, is 1, 2, 1.
		int[][] b = { {1, 2, 1}, {1, 2, 2}, {2, 1, 1} };
		assertFalse(game.isGameWon(b, 3));
		assertTrue(game.isBoardFull(b));
		assertFalse(game.canContinue(b, 3));
		// With no winner found, the reported line has the UNKNOWN direction.
		assertEquals(WinLine.Direction.UNKNOWN, game.getWinningLine().getDirection());
		// Emptying one cell (0) makes the board not full, so play can go on.
		b[2][2] = 0;
		assertFalse(game.isBoardFull(b));
		assertTrue(game.canContinue(b, 3));
	}
}
