/*
 * Drives MainActivity as a user would under Robolectric. Each test writes preferences and builds
 * the activity with start, then taps cells by sending touch events through the window. It advances
 * the main looper's simulated clock with idle, so delayed AI answers and end-of-game effects run.
 * Board contents and the Game are read back through the board view's saved-state Bundle, results
 * through the visible text views, and statistics through GameRecords. host runs before each test,
 * so AppHost's billing and online service are set before any activity is built, and it captures
 * the MediaPlayer the activity creates in sound.
 */
package quanovex.biz.tictactoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quanovex.biz.tictactoe.ai.AiTest.count;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import quanovex.biz.tictactoe.db.model.StatsRecord;
import quanovex.biz.tictactoe.game.GameSettings.GameMode;
import quanovex.biz.tictactoe.game.GameSettings.OpponentMode;
import quanovex.biz.tictactoe.palette.GrayPalette;
import quanovex.biz.vmsoftlib.ui.RatingActivity;

/** The game, stats, settings and the menu's screens through MainActivity as the start command runs it (AppHost's part; touches through the window). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The Robolectric application, used below for preferences, system services and broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by the create listener in host to the most recently created MediaPlayer; it stays null
	 * until one is created.
	 */
	private MediaPlayer sound;
	/**
	 * Kept so tests can pause, stop, restart, resume or recreate the activity; main must be
	 * reassigned after recreate because a new instance is built.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void host() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
		// Installed before any activity is built, so MainActivity finds a billing service when
		// setup runs.
		AppHost.install(new InAppBillingStandIn());
		AppHost.newOnlineService();
	}

	/** Stores settings (key, value pairs; "true"/"false" as booleans), as the settings screen does. */
	private void settings(String... pairs) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		// pairs is read two at a time; an odd count throws ArrayIndexOutOfBoundsException at the
		// last key.
		for (int i = 0; i < pairs.length; i += 2) {
			// Only the exact strings true or false become booleans; every other value, numbers
			// included, is stored as a string, so board size 8 is stored as "8".
			if (pairs[i + 1].matches("true|false")) {
				editor.putBoolean(pairs[i], Boolean.parseBoolean(pairs[i + 1]));
			} else {
				editor.putString(pairs[i], pairs[i + 1]);
			}
		}
		// commit writes synchronously, so the activity built next reads the new values.
		editor.commit();
	}

	private void start(String... pairs) {
		settings(pairs);
		// setup takes the activity through create, start and resume and makes it visible, so the
		// board is laid out with a non-zero size before the first tap.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Runs what the main looper already has due, so an opening move made on start is in the
		// grid when start returns.
		idle(0);
	}

	private static void idle(long millis) {
		// Moves the paused main looper's clock forward by millis and runs every task that falls
		// due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private TicTacToeView board() {
		return main.findViewById(R.id.TicTacToeView1);
	}

	private Bundle boardState() {
		// The board view's saved state is the only way these tests read its grid and its Game.
		return (Bundle) board().onSaveInstanceState();
	}

	private int[][] grid() {
		// The grid is indexed [row][col], with 0 for empty, 1 for X and 2 for O.
		return (int[][]) boardState().getSerializable("gameGrid");
	}

	/** The text of a view while it shows, else null. */
	private String shown(int id) {
		TextView view = main.findViewById(id);
		// isShown is false when the view or any ancestor is not visible, so hidden labels read as
		// null.
		return view.isShown() ? view.getText().toString() : null;
	}

	private boolean hasArrow(int id) {
		// The turn arrow is a compound drawable; a non-null drawable in any of the four slots
		// counts.
		for (Drawable drawable : ((TextView) main.findViewById(id)).getCompoundDrawables()) {
			if (drawable != null) {
				return true;
			}
		}
		return false;
	}

	private void tap(int row, int col) {
		tap(board(), row, col);
		idle(10);
	}

	/** A finger down and up on the cell's middle, sent through the window (the cells split the board evenly). */
	static void tap(TicTacToeView board, int row, int col) {
		int[] at = new int[2];
		board.getLocationInWindow(at);
		// Finds the cell's centre in window pixels: on a 300-pixel board of 3 cells at x offset 0,
		// column 2 gives 0 + 2.5 * 300 / 3 = 250.
		float x = at[0] + (col + 0.5f) * board.getWidth() / board.getGridSize();
		float y = at[1] + (row + 0.5f) * board.getHeight() / board.getGridSize();
		long now = SystemClock.uptimeMillis();
		// Both events share one timestamp, so the tap has zero length; dispatching from the root
		// view lets normal touch routing reach the board.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			board.getRootView().dispatchTouchEvent(event);
			// recycle returns each obtained event to the pool once it has been dispatched.
			event.recycle();
		}
	}

	private void taps(int... cells) {
		// cells holds row, column pairs; each tap is followed by idle(10).
		for (int i = 0; i < cells.length; i += 2) {
			tap(cells[i], cells[i + 1]);
		}
	}

	/** Chooses an item of the real options menu. */
	private void menu(int id) {
		// Rebuilds the menu so that item visibility matches the current state before the item is
		// looked up.
		main.invalidateOptionsMenu();
		MenuItem item = shadowOf(main).getOptionsMenu().findItem(id);
		// Fails the test if the item is hidden or disabled rather than selecting it anyway.
		assertTrue(item.isVisible() && item.isEnabled());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle(0);
	}

	private Intent started() {
		// Takes the next queued started-activity intent, or null when none is queued, so each call
		// consumes one.
		return shadowOf(main).getNextStartedActivity();
	}

	private void twoPlayers() {
		// performClick goes through the radio button's listener, as a user's tap would.
		main.findViewById(R.id.radioButtonMultiplayer).performClick();
		idle(0);
	}

	/** X takes the first empty cell, the AI answers a second later, until the end; checks the result text and win line. */
	private void playAgainstTheAi() {
		for (int moves = 0; shown(R.id.textViewEndGame) == null; moves++) {
			// Stops a game that never ends; the largest board played here, 6x6, has only 36 cells.
			assertTrue(moves < 50);
			int[][] g = grid();
			int os = count(g, 2);
			int cell = 0;
			// Scans cells in row-major order: cell / size is the row and cell % size the column,
			// so cell 4 on a 3x3 board is {1, 1}.
			while (g[cell / g.length][cell % g.length] != 0) {
				cell++;
			}
			tap(cell / g.length, cell % g.length);
			assertEquals(1, grid()[cell / g.length][cell % g.length]);
			if (shown(R.id.textViewEndGame) == null) {
				// The AI's answer is delayed: right after X's move the O count is unchanged, and
				// it grows by one only after a simulated second.
				assertEquals(os, count(grid(), 2));
				idle(1000);
				assertEquals(os + 1, count(grid(), 2));
			}
		}
		int[][] g = grid();
		WinLine line = ((Game) boardState().getSerializable("quanovex.biz.tictactoe.view.gameStateManager")).getWinningLine();
		String[] results = {"Draw!", "You win!", "The AI wins!"};
		// Winner 0 means a draw, 1 means X and 2 means the AI; the winner indexes the expected
		// result text.
		assertEquals(results[line.getWinner()], shown(R.id.textViewEndGame));
		if (line.getWinner() == 0) {
			assertEquals(0, count(g, 0));
		} else {
			int[] from = line.getStart();
			int[] to = line.getEnd();
			// Boards other than 3x3 play five in a row here, as in the 6x6 Expert game.
			int length = (g.length == 3) ? 3 : 5;
			// The line spans length - 1 steps along its longer axis, so {0, 0} to {0, 4} spans 4
			// steps for five in a row.
			assertEquals(length - 1, Math.max(Math.abs(to[0] - from[0]), Math.abs(to[1] - from[1])));
			for (int i = 0; i < length; i++) {
				// Steps from start toward end by the signum of each delta, so a row, a column or
				// either diagonal is walked one cell at a time.
				assertEquals(line.getWinner(), g[from[0] + i * Integer.signum(to[0] - from[0])][from[1] + i * Integer.signum(to[1] - from[1])]);
			}
		}
		// The turn label is hidden once the game has ended.
		assertNull(shown(R.id.textViewNext));
	}

	@Test
	public void startShowsTheBoardOfTheSettingsSizeModesTurnTextAndAd() {
		start("pref_game_board_size", "8");
		assertEquals(8, board().getGridSize());
		assertEquals(8, grid().length);
		assertEquals(0, count(grid(), 1) + count(grid(), 2));
		assertTrue(board().getWidth() > 0 && board().getHeight() > 0);
		assertTrue(((CompoundButton) main.findViewById(R.id.radioButtonSinglePlayer)).isChecked());
		assertTrue(main.findViewById(R.id.radioButtonMultiplayer).isShown());
		assertTrue(main.findViewById(R.id.radioButtonOnline).isShown());
		// With no difficulty stored, the label shows Medium.
		assertEquals("AI: Medium", shown(R.id.textViewNext));
		assertNull(shown(R.id.textViewEndGame));
		View ad = main.findViewById(R.id.adView);
		assertTrue(ad.isShown() && ad.getHeight() > 0);
	}

	/** 3x3 against Easy with X first; 6x6 (five in a row) against Expert, which opens. */
	@Test
	public void singlePlayerGamesAgainstTheAiEndWithTheResult() {
		start("pref_ai_difficulty", "0");
		assertEquals("AI: Easy", shown(R.id.textViewNext));
		playAgainstTheAi();

		// start builds a second activity; size 6 plays five in a row, and who goes first 2 makes
		// the AI open, so one O is on the board before any tap.
		start("pref_ai_difficulty", "3", "pref_game_board_size", "6", "pref_who_goes_first", "2");
		assertEquals("AI: Expert", shown(R.id.textViewNext));
		assertEquals(1, count(grid(), 2));
		assertEquals(0, count(grid(), 1));
		playAgainstTheAi();
	}

	/** Two players on one device, and a tap on the finished board for a new game. */
	@Test
	public void twoPlayersTakeTurnsToAWinAndADraw() {
		start();
		twoPlayers();
		assertTrue(((CompoundButton) main.findViewById(R.id.radioButtonMultiplayer)).isChecked());
		assertNull(shown(R.id.textViewNext));
		assertEquals("X", shown(R.id.textViewPlayerX));
		assertEquals("O", shown(R.id.textViewPlayerO));
		// Moves alternate X and O from index 0; O completes the middle row at {1, 2} on the sixth
		// move.
		int[][] moves = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {2, 2}, {1, 2}};
		for (int i = 0; i < moves.length; i++) {
			assertEquals(i % 2 == 0, hasArrow(R.id.textViewPlayerX));
			assertEquals(i % 2 == 1, hasArrow(R.id.textViewPlayerO));
			tap(moves[i][0], moves[i][1]);
			assertEquals(i % 2 + 1, grid()[moves[i][0]][moves[i][1]]);
		}
		assertEquals("O wins!", shown(R.id.textViewEndGame));
		assertNull(shown(R.id.textViewPlayerX));

		// A tap on a finished board starts a new, empty game instead of placing a stone.
		tap(1, 1);
		assertEquals(0, count(grid(), 1) + count(grid(), 2));
		assertNull(shown(R.id.textViewEndGame));
		assertTrue(hasArrow(R.id.textViewPlayerX));
		// X O X / X O O / O X X
		taps(0, 0, 0, 1, 0, 2, 1, 1, 1, 0, 1, 2, 2, 1, 2, 0, 2, 2);
		assertEquals("Draw!", shown(R.id.textViewEndGame));
	}

	/** The menu starts a new game; the AI opens it again when it goes first. */
	@Test
	public void newGameFromTheMenu() {
		start("pref_who_goes_first", "2");
		int[][] g = grid();
		// The AI's opening may take {0, 0}; tapping {2, 0} in that case avoids an occupied cell.
		int row = (g[0][0] == 0) ? 0 : 2;
		tap(row, 0);
		// A simulated second lets the AI answer, which makes two O stones.
		idle(1000);
		assertEquals(2, count(grid(), 2));
		menu(R.id.action_new_game);
		// The menu's new game clears the board, and the AI, which goes first, opens again with one
		// O.
		assertEquals(0, count(grid(), 1));
		assertEquals(1, count(grid(), 2));
		assertEquals("AI: Medium", shown(R.id.textViewNext));
		assertTrue(((CompoundButton) main.findViewById(R.id.radioButtonSinglePlayer)).isChecked());
	}

	/** Board size, difficulty, who goes first and theme changed while away take effect on return. */
	@Test
	public void changedSettingsTakeEffectOnReturn() {
		start();
		tap(0, 0);
		idle(1000);
		// The activity is paused and stopped before the settings are written, so they are changed
		// while it is away.
		controller.pause().stop();
		settings("pref_game_board_size", "8", "pref_ai_difficulty", "2", "pref_who_goes_first", "2", "pref_theme", "3");
		// On return the game restarts at the new size with the AI opening, and theme 3 is expected
		// to give the board the gray palette's background.
		controller.restart().resume();
		idle(0);
		assertEquals(8, grid().length);
		assertEquals(0, count(grid(), 1));
		assertEquals(1, count(grid(), 2));
		assertEquals("AI: Hard", shown(R.id.textViewNext));
		assertEquals(new GrayPalette().getBackgroundColor(), ((ColorDrawable) board().getBackground()).getColor());
	}

	/** A win cheers and vibrates; a silent ringer stops the sound; the settings stop both. */
	@Test
	public void aWinCheersAndVibratesUnlessSilencedOrSwitchedOff() {
		start();
		twoPlayers();
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		// Round 0 expects sound and vibration, round 1 runs with the ringer silent so only
		// vibration, and round 2 runs with both settings off.
		for (int round = 0; round < 3; round++) {
			// X takes {0, 0}, O {1, 0}, X {0, 1} and O {1, 1}; the tap at {0, 2} then completes
			// X's top row.
			taps(0, 0, 1, 0, 0, 1, 1, 1);
			idle(2000);
			// Clearing the vibrator's record here leaves only the win's vibration to check.
			ShadowVibrator.reset();
			tap(0, 2); // X wins
			assertEquals("X wins!", shown(R.id.textViewEndGame));
			assertEquals(round == 0, sound.isPlaying());
			assertEquals(round < 2, shadowOf(vibrator).isVibrating());
			// A win vibrates for 250 ms; with vibration off the recorded duration stays 0.
			assertEquals(round < 2 ? 250 : 0, shadowOf(vibrator).getMilliseconds());
			idle(2000);
			tap(1, 1);
			if (round == 0) {
				app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
				// The broadcast lets the running activity notice the silent ringer without a
				// restart.
				app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
			} else {
				app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				settings("pref_play_sound", "false", "pref_vibrate_device", "false");
				// Pausing and resuming makes the activity read the stored sound and vibration
				// settings again.
				controller.pause().resume();
			}
			idle(0);
		}
	}

	/** Rotation keeps the cells, the mode and the turn, and a finished game's result (counted once). */
	@Test
	public void rotationKeepsTheGame() {
		start();
		twoPlayers();
		taps(0, 0, 1, 1, 0, 1);
		int[][] before = grid();
		// Changing the orientation qualifier before recreate builds the new activity in a
		// landscape configuration.
		RuntimeEnvironment.setQualifiers("+land");
		main = controller.recreate().get();
		assertArrayEquals(before, grid());
		assertTrue(((CompoundButton) main.findViewById(R.id.radioButtonMultiplayer)).isChecked());
		// After X, O and X have moved, it is O's turn, which the restored arrow must show.
		assertTrue(hasArrow(R.id.textViewPlayerO));
		assertFalse(hasArrow(R.id.textViewPlayerX));
		tap(2, 2);
		assertEquals(2, grid()[2][2]);
		tap(0, 2);
		assertEquals("X wins!", shown(R.id.textViewEndGame));

		RuntimeEnvironment.setQualifiers("+port");
		main = controller.recreate().get();
		assertEquals("X wins!", shown(R.id.textViewEndGame));
		// Rotating after the end must not add a second record, so the count stays at one X win.
		assertEquals(1, GameRecords.getRecordsBySize(main, 3).get(OpponentMode.None.ordinal()).getWonByX());
	}

	/** Within the AI's second: a new game drops the pending answer; a rotation keeps it, and input. */
	@Test
	public void thePendingAiAnswerEndsWithANewGameAndOutlivesARotation() {
		start();
		tap(0, 0);
		// Half a second in, the AI has not answered; the new game must drop that pending answer,
		// so the board is still empty a second later.
		idle(500);
		menu(R.id.action_new_game);
		idle(1000);
		assertEquals(0, count(grid(), 1) + count(grid(), 2));

		tap(0, 0);
		idle(500);
		RuntimeEnvironment.setQualifiers("+land");
		// The AI answer pending at recreate still lands in the new activity within the remaining
		// time.
		main = controller.recreate().get();
		idle(1000);
		assertEquals(1, count(grid(), 2));
		// Looks for the first empty cell after {0, 0}, which X already holds, skipping the AI's O.
		int cell = 1;
		while (grid()[cell / 3][cell % 3] != 0) {
			cell++;
		}
		tap(cell / 3, cell % 3);
		// Input still works after the rotation: X now has two stones.
		assertEquals(2, count(grid(), 1));
	}

	/** Games played on the main screen are counted per size and opponent, and add up. */
	@Test
	public void finishedGamesAreRecordedAndAddUp() {
		start("pref_ai_difficulty", "0");
		twoPlayers();
		// In two-player mode X completes the top row on its third move; the tap at {1, 1} then
		// starts the next game.
		taps(0, 0, 1, 0, 0, 1, 1, 1, 0, 2);
		tap(1, 1);
		taps(0, 0, 1, 0, 0, 1, 1, 1, 0, 2);
		main.findViewById(R.id.radioButtonSinglePlayer).performClick();
		idle(0);
		playAgainstTheAi();

		StatsRecord twoPlayers = GameRecords.getRecordsBySize(main, 3).get(OpponentMode.None.ordinal());
		assertEquals(2, twoPlayers.getWonByX());
		assertEquals(2, twoPlayers.getTotal());
		StatsRecord easy = GameRecords.getRecordsBySize(main, 3).get(OpponentMode.Easy.ordinal());
		assertEquals(1, easy.getTotal());
		String result = shown(R.id.textViewEndGame);
		// The expected counts follow whichever result the Easy game ended with.
		assertEquals(result.equals("You win!") ? 1 : 0, easy.getWonByX());
		assertEquals(result.equals("Draw!") ? 1 : 0, easy.getDraws());
		assertEquals(0, GameRecords.getRecordsBySize(main, 6).get(OpponentMode.None.ordinal()).getTotal());
		// sumRecords totals every size and opponent: two two-player games plus one game against
		// Easy.
		assertEquals(3, GameRecords.sumRecords(main));
	}

	/** The menu and the stats button open the stats screen at the board's size. */
	@Test
	public void statsScreenOpensAtTheBoardSize() {
		// Seeds a 6x6 two-player record that the stats screen must show as one O win.
		GameRecords.updateRecord(app, 6, GameMode.MultyPlayer, OpponentMode.None, 0, 1, 0);
		start("pref_game_board_size", "6");
		menu(R.id.action_game_stats);
		Intent fromMenu = started();
		main.findViewById(R.id.buttonViewStats).performClick();
		Intent fromButton = started();
		for (Intent intent : new Intent[] {fromMenu, fromButton}) {
			assertEquals(StatsActivity.class.getName(), intent.getComponent().getClassName());
			// Both paths pass the board size under the same extra key, so the stats screen opens
			// at 6x6.
			assertEquals(6, intent.getIntExtra("quanovex.biz.tictactoe.stats.board_size.intent", 0));
		}
		StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, fromButton).setup().get();
		idle(0);
		assertEquals("1", ((TextView) stats.findViewById(R.id.textViewWonByOMultiplayer)).getText().toString());
	}

	/** Settings and About open from the menu. */
	@Test
	public void settingsAndAboutOpenFromTheMenu() {
		start("pref_game_board_size", "6");
		menu(R.id.action_settings);
		Intent intent = started();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// The board-size summary reflects the stored value of 6.
		assertEquals("Board of 6x6 cells", ((SettingsFragment) settings.getFragmentManager()
				.findFragmentById(android.R.id.content)).findPreference("pref_game_board_size").getSummary());

		menu(R.id.action_about);
		intent = started();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.textViewAboutAppInfo)).getText().toString().startsWith("Tic-Tac-Toe version"));
	}

	/** The rating prompt from the menu and on the counted start. */
	@Test
	public void ratingPromptOpensFromTheMenuAndOnTheCountedStart() {
		start();
		assertNull(started());
		menu(R.id.action_rate);
		assertEquals(RatingActivity.class.getName(), started().getComponent().getClassName());

		// A stored rating counter of 10 makes the next start open the rating prompt, while the
		// first start opened nothing.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("rating_show_counter", 10).commit();
		start();
		assertEquals(RatingActivity.class.getName(), started().getComponent().getClassName());
	}

	/** More apps opens the developer's store page; Share offers the logged-out text. */
	@Test
	public void moreAppsAndShareStartTheirIntents() {
		start();
		menu(R.id.action_more_apps);
		Intent store = started();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=northwind.example NorthwindApps", store.getDataString());

		menu(R.id.action_social_share);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Tic-Tac-Toe", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// With no player signed in, the share text is the logged-out message.
		assertEquals(main.getString(R.string.social_share_message_not_logged_in), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
