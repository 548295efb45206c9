/*
 * Checks the phone and TV stats screens against game records written straight through GameRecords
 * before each test. Each test opens a screen by intent at one board size and reads the counts for
 * that size. It then switches to the other size with the screen's own control, clears all records
 * through the confirmation dialog, and checks that the counts are zero. The total reads 4 on both
 * the 6x6 and the 3x3 view, so it counts games of every size.
 */
package quanovex.biz.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import quanovex.biz.tictactoe.game.GameSettings.GameMode;
import quanovex.biz.tictactoe.game.GameSettings.OpponentMode;

/** The stats screen and the TV stats screen, opened by intent as MainActivity opens the stats. */
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The last three numbers go to the X-win, O-win and draw counters, as the asserts below read
	 * them: the two Easy calls with 1,0,0 show as "2" X wins on 6x6.
	 */
	@Before
	public void playGames() {
		// two single-player wins and one two-player game on 6x6, one draw on 3x3
		GameRecords.updateRecord(context, 6, GameMode.SinglePlayer, OpponentMode.Easy, 1, 0, 0);
		GameRecords.updateRecord(context, 6, GameMode.SinglePlayer, OpponentMode.Easy, 1, 0, 0);
		GameRecords.updateRecord(context, 6, GameMode.MultyPlayer, OpponentMode.None, 0, 1, 0);
		GameRecords.updateRecord(context, 3, GameMode.SinglePlayer, OpponentMode.Hard, 0, 0, 1);
	}

	/**
	 * The board-size extra picks the size shown first, and the same intent is built for both
	 * screen classes.
	 */
	private static Intent statsIntent(Class<?> screen, int boardSize) {
		return new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("quanovex.biz.tictactoe.stats.board_size.intent", boardSize)
				.putExtra("quanovex.biz.tictactoe.noads", false);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The first idle lets the dialog started by the delete action show. The second lets the reset
	 * reach the text views before the caller reads them.
	 */
	private static void confirmClearing() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set all game records to zero?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void statsScreenShowsTheSizeSwitchesAndClears() {
		StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, statsIntent(StatsActivity.class, 6)).setup().get();
		// Runs whatever setup left queued on the main looper, so the counts are filled in before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Games played: 4", text(stats, R.id.textViewTotalGames));
		assertEquals("2", text(stats, R.id.textViewWonByXEasy));
		assertEquals("1", text(stats, R.id.textViewWonByOMultiplayer));
		assertEquals("0", text(stats, R.id.textViewDrawHard));

		((Spinner) stats.findViewById(R.id.spinnerBoardSize)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Spinner index 0 is the 3x3 board: the counts now match the single Hard draw on 3x3, with
		// no Easy wins.
		assertEquals("0", text(stats, R.id.textViewWonByXEasy));
		assertEquals("1", text(stats, R.id.textViewDrawHard));

		shadowOf(stats).clickMenuItem(R.id.action_delete);
		confirmClearing();
		assertEquals("0", text(stats, R.id.textViewDrawHard));
		// A total of 0 shows that every size's records were cleared, not only those of the size
		// shown.
		assertEquals("Games played: 0", text(stats, R.id.textViewTotalGames));
	}

	@Test
	public void tvStatsScreenShowsTheSizeSwitchesAndClears() {
		TVStatsActivity stats = Robolectric.buildActivity(TVStatsActivity.class, statsIntent(TVStatsActivity.class, 3)).setup().get();

		// The screen opened at 3x3 yet shows the same total of 4 as the 6x6 view.
		assertEquals("Games played: 4", text(stats, R.id.textViewTotalGames));
		assertEquals("1", text(stats, R.id.textViewDrawHard));
		assertEquals("0", text(stats, R.id.textViewWonByXEasy));

		// The radio button updates the counts without any looper idling.
		stats.findViewById(R.id.radioButton6x6).performClick();
		assertEquals("2", text(stats, R.id.textViewWonByXEasy));
		assertEquals("1", text(stats, R.id.textViewWonByOMultiplayer));

		stats.findViewById(R.id.buttonDelete).performClick();
		confirmClearing();
		assertEquals("0", text(stats, R.id.textViewWonByXEasy));
		assertEquals("Games played: 0", text(stats, R.id.textViewTotalGames));
	}
}
