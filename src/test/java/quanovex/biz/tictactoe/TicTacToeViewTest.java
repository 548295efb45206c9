/*
 * Tests TicTacToeView in a bare activity under a plain Application, with listener callbacks that
 * do nothing, so only the view's own state is observed. The grid and move history come from the
 * view's saved-state bundle, and win lines are found by drawing the view into a bitmap under
 * native graphics. Board size, first player and theme come from default shared preferences written
 * before the activity is built. Touches go through the activity window as a finger's would, and
 * the looper clock is advanced so that delayed work such as an AI reply can run.
 */
package quanovex.biz.tictactoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quanovex.biz.tictactoe.ai.AiTest.count;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import quanovex.biz.tictactoe.game.GameSettings.GameMode;
import quanovex.biz.tictactoe.game.GameSettings.OpponentMode;
import quanovex.biz.tictactoe.palette.SandPalette;
import quanovex.biz.tictactoe.palette.WhitePalette;
import quanovex.biz.vmsoftlib.util.Utils;

/** TicTacToeView hosted by a small activity that takes the GameEventListener callbacks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class TicTacToeViewTest {

	public static class Host extends Activity implements GameEventListener {
		TicTacToeView board;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			board = new TicTacToeView(this, null);
			// Android only saves and restores a view's state when the view has an id, and the
			// rotation test relies on that.
			board.setId(R.id.TicTacToeView1);
			// A fixed 300 by 300 pixel board makes each cell of a 3x3 game 100 pixels, which the
			// pixel walks below depend on.
			root.addView(board, new FrameLayout.LayoutParams(300, 300));
			setContentView(root);
		}

		public void onGameEnded(int gameResult, boolean recordResult) {
		}

		public void onMovePlayed(int nextPlayer, boolean vibrate, boolean newGame) {
		}

		public void onTurnChanged(int nextPlayer) {
		}

		public void onRoundCompleted(int winnerPlayer, boolean recordResult) {
		}

		public void onGameModeSelected(GameMode gameMode, OpponentMode mode) {
		}
	}

	/**
	 * Takes key and value strings in pairs. The commit is synchronous, so the values are in place
	 * before the next activity is built.
	 */
	private static void prefs(String... keyValues) {
		android.content.SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < keyValues.length; i += 2) {
			e.putString(keyValues[i], keyValues[i + 1]);
		}
		e.commit();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps cell (row, col) through the activity's window, as a finger would. */
	private static void tap(Host host, int row, int col) {
		int[] at = new int[2];
		host.board.getLocationInWindow(at);
		// On a 3x3 board, row 1 and column 2 give a 100-pixel cell, so the touch lands at 250 and
		// 150 from the board's window origin.
		float cell = host.board.getWidth() / (float) host.board.getGridSize();
		float x = at[0] + col * cell + cell / 2;
		float y = at[1] + row * cell + cell / 2;
		long now = SystemClock.uptimeMillis();
		host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger lifts 50 ms after going down, at the same point, so the gesture reads as a
		// tap.
		host.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(10);
	}

	private static int[][] grid(Host host) {
		// The grid holds 0 for an empty cell, and the rotation test's search for a free column
		// relies on that.
		return (int[][]) ((Bundle) host.board.onSaveInstanceState()).getSerializable("gameGrid");
	}

	/** First and last pixel index (along the given walk) painted in the win-line colour. */
	private static int[] lineExtent(Host host, int[][] walk) {
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		host.board.draw(new Canvas(bitmap));
		// Colours match only if the view draws in the Sand palette. The result stays -1,-1 when no
		// point along the walk matches.
		int colour = new SandPalette().getWinLineColor();
		int first = -1;
		int last = -1;
		for (int i = 0; i < walk.length; i++) {
			if (bitmap.getPixel(walk[i][0], walk[i][1]) == colour) {
				first = (first < 0) ? i : first;
				last = i;
			}
		}
		return new int[] {first, last};
	}

	private static Host start(GameMode mode, int... moves) {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// Uses the board size the view already has, with no AI opponent. The moves are row and
		// column pairs played alternately from X.
		host.board.startGame(mode, OpponentMode.None, host.board.getBoardSize());
		for (int i = 0; i < moves.length; i += 2) {
			tap(host, moves[i], moves[i + 1]);
		}
		return host;
	}

	@Test
	public void twoPlayersAlternateAndTheWinLineSpansTheWholeColumn() {
		// X takes (0,0), (1,0) and (2,0), winning column 0, and the walk down x=50 runs through
		// that column's centre.
		Host host = start(GameMode.MultyPlayer, 0, 0, 0, 1, 1, 0, 1, 1, 2, 0);
		int[][] column = new int[300][];
		for (int y = 0; y < 300; y++) {
			column[y] = new int[] {50, y};
		}
		int[] extent = lineExtent(host, column);
		// from the top cell's top to the bottom cell's bottom, inset alike at both ends
		assertTrue(extent[0] >= 0 && extent[0] < 50);
		// A line with equal insets gives a first plus last near 299: a start at 10 means an end at
		// about 289.
		assertEquals(299, extent[0] + extent[1], 2);
	}

	@Test
	public void diagonalWinLinesRunCornerToCorner() {
		int[][] down = new int[300][];
		int[][] up = new int[300][];
		for (int t = 0; t < 300; t++) {
			down[t] = new int[] {t, t};
			// The rising walk goes from the top-right corner to the bottom-left one.
			up[t] = new int[] {299 - t, t};
		}
		int[] extent = lineExtent(start(GameMode.MultyPlayer, 0, 0, 0, 1, 1, 1, 0, 2, 2, 2), down);
		assertTrue(extent[0] >= 0 && extent[0] < 50);
		assertEquals(299, extent[0] + extent[1], 2);
		// X takes (0,2), (1,1) and (2,0), the rising diagonal.
		extent = lineExtent(start(GameMode.MultyPlayer, 0, 2, 0, 1, 1, 1, 0, 0, 2, 0), up);
		assertTrue(extent[0] >= 0 && extent[0] < 50);
		assertEquals(299, extent[0] + extent[1], 2);
	}

	@Test
	public void rotationKeepsAFiveInARowGameTheAiOpened() {
		// With these settings the view opens a 10x10 game in which the AI has already placed one
		// piece, counted as value 2.
		prefs("pref_who_goes_first", "2", "pref_game_board_size", "10");
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		Host host = controller.get();
		int[][] g = grid(host);
		assertEquals(1, count(g, 2));
		// Only one piece is on the board, so at least one of the two corners in column 0 is free
		// to tap.
		int row = (g[0][0] == 0) ? 0 : 9;
		tap(host, row, 0);
		idle(1000);
		int[][] before = grid(host);
		assertEquals(2, count(before, 2));

		host = controller.recreate().get();
		assertArrayEquals(before, grid(host));
		int[] history = ((Bundle) host.board.onSaveInstanceState()).getIntArray("gomokuBoardHistory");
		// Three moves so far: the AI's opening, the tap and the AI's reply.
		assertEquals(3, history.length);
		// the game goes on after the rotation: the next move gets a legal answer
		int col = 1;
		while (before[row][col] != 0) {
			col++;
		}
		tap(host, row, col);
		idle(1000);
		assertEquals(3, count(grid(host), 2));
		// After the AI answers, the board holds three of its pieces and two of the player's.
		assertEquals(2, count(grid(host), 1));
	}

	@Test
	public void aDrawableWithoutSizeBecomesABitmapOfOnePixel() {
		assertEquals(0xff00ff00, Utils.drawableToBitmap(new ColorDrawable(0xff00ff00)).getPixel(0, 0));
	}

	@Test
	public void themesComeFromTheSettingsAndApply() {
		prefs("pref_theme", "2");
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		assertEquals(new WhitePalette().getBackgroundColor(), ((ColorDrawable) host.board.getBackground()).getColor());
		// a stored Green is replaced by Sand, once
		prefs("pref_theme", "0");
		host = Robolectric.buildActivity(Host.class).setup().get();
		assertEquals(new SandPalette().getBackgroundColor(), ((ColorDrawable) host.board.getBackground()).getColor());
		// The replacement is written back to the preferences, so later starts read Sand directly.
		assertEquals("5", PreferenceManager.getDefaultSharedPreferences(host).getString("pref_theme", null));
	}
}
