package quanovex.biz.tictactoe.ai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import quanovex.biz.tictactoe.Game;
import quanovex.biz.tictactoe.ai.AiPlayer.Difficulty;
import quanovex.biz.tictactoe.ai.simple.BoardHeuristic;
import quanovex.biz.tictactoe.ai.simple.ThreeByThreeAi;
import quanovex.biz.tictactoe.ai2.AlphaBetaSearch;
import quanovex.biz.tictactoe.ai2.Board;
import quanovex.biz.tictactoe.ai2.MoveGenerator;
import quanovex.biz.tictactoe.ai2.SearchConfig;
import quanovex.biz.tictactoe.ai2.SearchPlayer;

/** The AIs as TicTacToeView drives them: the human is 1, the AI 2 and writes its move into the shared grid. */
public class AiTest {

	/** How many cells of the grid hold the mark (the board tests count with it too). */
	public static int count(int[][] grid, int mark) {
		int n = 0;
		for (int[] row : grid) {
			for (int v : row) {
				n += (v == mark) ? 1 : 0;
			}
		}
		return n;
	}

	private static int[] threeByThreeReply(Difficulty d, int[][] grid) {
		ThreeByThreeAi ai = new ThreeByThreeAi(grid);
		ai.onTurn(d, -1, -1);
		return ai.getLastMove();
	}

	@Test
	public void threeByThreeHardAndExpertWinFirstAndBlockOtherwise() {
		for (Difficulty d : new Difficulty[] {Difficulty.Hard, Difficulty.Expert}) {
			// O can complete the top row while X threatens the middle row: O wins
			int[][] grid = { {2, 2, 0}, {1, 1, 0}, {0, 0, 1} };
			assertArrayEquals(d.name(), new int[] {0, 2}, threeByThreeReply(d, grid));
			assertEquals(2, grid[0][2]);
			assertEquals(3, count(grid, 2));
			// X threatens the top row, O has nothing to win: O blocks
			grid = new int[][] { {1, 1, 0}, {0, 2, 0}, {0, 0, 0} };
			assertArrayEquals(d.name(), new int[] {0, 2}, threeByThreeReply(d, grid));
			// X threatens the anti-diagonal
			grid = new int[][] { {2, 0, 1}, {0, 1, 0}, {0, 0, 0} };
			assertArrayEquals(d.name(), new int[] {2, 0}, threeByThreeReply(d, grid));
		}
	}

	/** Plays every human reply from this grid on; returns how many of these games the AI lost. */
	private static int expertLosses(int[][] grid) {
		Game game = new Game();
		int losses = 0;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				if (grid[r][c] == 0) {
					int[][] next = { grid[0].clone(), grid[1].clone(), grid[2].clone() };
					next[r][c] = 1;
					if (game.isGameWon(next, 3)) {
						losses++;
					} else if (!game.isBoardFull(next)) {
						new ThreeByThreeAi(next).onTurn(Difficulty.Expert, r, c);
						if (game.canContinue(next, 3)) {
							losses += expertLosses(next);
						}
					}
				}
			}
		}
		return losses;
	}

	@Test
	public void threeByThreeExpertNeverLoses() {
		assertEquals(0, expertLosses(new int[3][3]));
		for (int i = 0; i < 9; i++) {
			int[][] opened = new int[3][3];
			opened[i / 3][i % 3] = 2;
			assertEquals(0, expertLosses(opened));
		}
	}

	@Test
	public void searchPlayerAnswersWithALegalMoveAtEveryLevel() {
		for (Difficulty d : Difficulty.values()) {
			int[][] grid = new int[8][8];
			SearchPlayer ai = new SearchPlayer(grid);
			grid[3][4] = 1;
			ai.onTurn(d, 3, 4);
			int[] move = ai.getLastMove();
			assertEquals(d.name(), 1, count(grid, 2));
			assertEquals(d.name(), 2, grid[move[0]][move[1]]);
			assertEquals(d.name(), 1, grid[3][4]);
		}
	}

	@Test
	public void searchPlayerKeepsItsBoardInStepAtEasySoAHigherLevelAnswers() {
		int[][] grid = new int[6][6];
		SearchPlayer ai = new SearchPlayer(grid);
		for (int turn = 1; turn <= 3; turn++) {
			int cell = 0;
			while (grid[cell / 6][cell % 6] != 0) {
				cell++;
			}
			grid[cell / 6][cell % 6] = 1;
			ai.onTurn(turn < 3 ? Difficulty.Easy : Difficulty.Expert, cell / 6, cell % 6);
			assertEquals(2 * turn, ai.getMoves().length);
			assertEquals(turn, count(grid, 2));
		}
	}

	@Test
	public void searchPlayerTakesAnImmediateFiveBeforeBlocking() {
		for (Difficulty d : new Difficulty[] {Difficulty.Medium, Difficulty.Hard, Difficulty.Expert}) {
			int[][] grid = new int[10][10];
			Board index = new Board(10, 10);
			// X at (7,0) (7,1) (7,2) (0,9), O at (4,2) .. (4,5), played alternately from X
			int[][] moves = { {7, 0}, {4, 2}, {7, 1}, {4, 3}, {7, 2}, {4, 4}, {0, 9}, {4, 5} };
			int[] history = new int[moves.length];
			for (int i = 0; i < moves.length; i++) {
				grid[moves[i][0]][moves[i][1]] = (i % 2 == 0) ? 1 : 2;
				history[i] = index.cellIndex(moves[i][0], moves[i][1]);
			}
			SearchPlayer ai = new SearchPlayer(grid);
			ai.playMoves(history);
			// X makes four in row 7; O must complete row 4 instead of blocking
			grid[7][3] = 1;
			ai.onTurn(d, 7, 3);
			int[] move = ai.getLastMove();
			assertEquals(d.name(), 4, move[0]);
			assertTrue(d.name() + " played column " + move[1], move[1] == 1 || move[1] == 6);
			assertEquals(2, grid[4][move[1]]);
		}
	}

	@Test
	public void searchWithTheSolversButNoTableBlocksAFour() {
		Board b = new Board(10, 10);
		// X at (0,0) .. (3,0), O at (5,5) (5,6) (5,8); O to move
		int[][] moves = { {0, 0}, {5, 5}, {1, 0}, {5, 6}, {2, 0}, {5, 8}, {3, 0} };
		for (int[] m : moves) {
			b.play(m[0], m[1]);
		}
		SearchConfig config = new SearchConfig(1, 0.5, true);
		config.useTable = false;
		assertArrayEquals(new int[] {b.cellIndex(4, 0)}, new AlphaBetaSearch(config).getPrincipalVariation(b));
	}

	@Test
	public void forcedMovesBlockAnOpenThree() {
		Board b = new Board(10, 10);
		// X at (0,9) (9,9) (5,9), O at (1,0) (2,0) (3,0); X to move
		int[][] moves = { {0, 9}, {1, 0}, {9, 9}, {2, 0}, {5, 9}, {3, 0} };
		for (int[] m : moves) {
			b.play(m[0], m[1]);
		}
		int[] dest = new int[100];
		assertEquals(3, MoveGenerator.findForcedMoves(b, dest));
		assertArrayEquals(new int[] {b.cellIndex(0, 0), b.cellIndex(5, 0), b.cellIndex(4, 0)}, java.util.Arrays.copyOf(dest, 3));
	}

	@Test
	public void searchPlayerOpensAnEmptyBoardWithoutAHumanMove() {
		int[][] grid = new int[6][6];
		new SearchPlayer(grid).onTurn(Difficulty.Medium, -1, -1);
		assertEquals(1, count(grid, 2));
	}

	@Test
	public void boardHashComesBackAfterAMoveAndItsUndo() {
		Board b = new Board(6, 6);
		long hash = b.getHash();
		b.play(2, 3);
		b.undo();
		assertEquals(hash, b.getHash());
	}

	@Test
	public void heuristicScoresALineBlockedInItsThirdCellZero() {
		// row 0 is 2, empty, 1 and scores 0; the column and diagonal of each mark cancel out
		assertEquals(0, new BoardHeuristic().evaluate(new int[][] { {2, 0, 1}, {0, 0, 0}, {0, 0, 0} }));
	}
}
