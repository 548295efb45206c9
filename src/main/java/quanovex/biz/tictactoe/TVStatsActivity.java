/*
 * Shows the same per-mode statistics as the spinner-based screen, with radio buttons choosing the
 * board size and a button that wipes all records. onCreate binds the views, checks the radio
 * button matching the intent's size and draws the table once. Radio clicks redraw the table and
 * update the boardSize field. onConfirmed reuses that field to redraw the current board after
 * a confirmed clear.
 */
package quanovex.biz.tictactoe;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import quanovex.biz.tictactoe.db.model.StatsRecord;
import quanovex.biz.tictactoe.game.GameSettings;
import quanovex.biz.vmsoftlib.ui.dialog.ConfirmDialog;
import quanovex.biz.vmsoftlib.ui.dialog.DialogCallback;

/**
 * TV-Specific stats activity showing records for a particular board size and a
 * radio group which can be used to change the board size
 */
public class TVStatsActivity extends Activity implements
		View.OnClickListener, DialogCallback
{
	/**
	 * Field used to track which board size values are currently presented in
	 * the UI.
	 */
	private int boardSize = 0;

	/**
	 * Text view used to display the total number of games played.
	 */
	private TextView totalGamesText = null;

	/**
	 * Text views used to display won by X statistics on Easy board
	 */
	private TextView wonByXEasy = null;
	/**
	 * Text views used to display won by O statistics on Easy board
	 */
	private TextView wonByOEasy = null;
	/**
	 * Text views used to display draw statistics on Easy board
	 */
	private TextView drawEasy = null;

	/**
	 * Text views used to display won by X statistics on Medium board
	 */
	private TextView wonByXMedium = null;
	/**
	 * Text views used to display won by O statistics on Medium board
	 */
	private TextView wonByOMedium = null;
	/**
	 * Text views used to display draw statistics on Medium board
	 */
	private TextView drawMedium = null;

	/**
	 * Text views used to display won by X statistics on Hard board
	 */
	private TextView wonByXHard = null;
	/**
	 * Text views used to display won by O statistics on Hard board
	 */
	private TextView wonByOHard = null;
	/**
	 * Text views used to display draw statistics on Hard board
	 */
	private TextView drawHard = null;

	/**
	 * Text views used to display won by X statistics on Expert board
	 */
	private TextView wonByXExpert = null;
	/**
	 * Text views used to display won by O statistics on Expert board
	 */
	private TextView wonByOExpert = null;
	/**
	 * Text views used to display draw statistics on Expert board
	 */
	private TextView drawExpert = null;

	/**
	 * Text views used to display won by X statistics in multiplayer mode
	 */
	private TextView wonByXMultiplayer = null;
	/**
	 * Text views used to display won by O statistics in multiplayer mode
	 */
	private TextView wonByOMultiplayer = null;
	/**
	 * Text views used to display draw statistics in multiplayer mode
	 */
	private TextView drawMultiplayer = null;

	/**
	 * Text views used to display won by X statistics in auto-match mode
	 */
	private TextView autoMatchWonX = null;
	/**
	 * Text views used to display won by O statistics in auto-match mode
	 */
	private TextView autoMatchWonO = null;
	/**
	 * Text views used to display draw statistics in auto-match mode
	 */
	private TextView autoMatchDraw = null;

	/**
	 * Text views used to display won by X statistics in friends game mode
	 */
	private TextView friendGameWonX = null;
	/**
	 * Text views used to display won by O statistics in friends game mode
	 */
	private TextView friendGameWonO = null;
	/**
	 * Text views used to display draw statistics in friends game mode
	 */
	private TextView friendGameDraw = null;

	// --------------------------
	// Lifecycle Methods
	// --------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv_stats);

		// The action bar API exists only from API level 11, and getActionBar can return null,
		// hence both checks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}

		this.totalGamesText = (TextView) this.findViewById(R.id.textViewTotalGames);

		// Runs as soon as totalGamesText is bound, since that is the only view it needs.
		updateTotalGames();

		// Every count view must be bound before showStats runs at the end of onCreate.
		this.wonByXEasy = (TextView) this.findViewById(R.id.textViewWonByXEasy);
		this.wonByOEasy = (TextView) this.findViewById(R.id.textViewWonByOEasy);
		this.drawEasy = (TextView) this.findViewById(R.id.textViewDrawEasy);

		this.wonByXMedium = (TextView) this.findViewById(R.id.textViewWonByXMedium);
		this.wonByOMedium = (TextView) this.findViewById(R.id.textViewWonByOMedium);
		this.drawMedium = (TextView) this.findViewById(R.id.textViewDrawMedium);

		this.wonByXHard = (TextView) this.findViewById(R.id.textViewWonByXHard);
		this.wonByOHard = (TextView) this.findViewById(R.id.textViewWonByOHard);
		this.drawHard = (TextView) this.findViewById(R.id.textViewDrawHard);

		this.wonByXExpert = (TextView) this.findViewById(R.id.textViewWonByXExpert);
		this.wonByOExpert = (TextView) this.findViewById(R.id.textViewWonByOExpert);
		this.drawExpert = (TextView) this.findViewById(R.id.textViewDrawExpert);

		this.wonByXMultiplayer = (TextView) this
				.findViewById(R.id.textViewWonByXMultiplayer);
		this.wonByOMultiplayer = (TextView) this
				.findViewById(R.id.textViewWonByOMultiplayer);
		this.drawMultiplayer = (TextView) this.findViewById(R.id.textViewDrawMultiplayer);

		this.autoMatchWonX = (TextView) this.findViewById(R.id.textViewAutoMatchWonX);
		this.autoMatchWonO = (TextView) this.findViewById(R.id.textViewAutoMatchWonO);
		this.autoMatchDraw = (TextView) this.findViewById(R.id.textViewAutoMatchDraw);

		this.friendGameWonX = (TextView) this
				.findViewById(R.id.textViewFriendGameWonX);
		this.friendGameWonO = (TextView) this
				.findViewById(R.id.textViewFriendGameWonO);
		this.friendGameDraw = (TextView) this
				.findViewById(R.id.textViewFriendGameDraw);

		// Only the delete button uses this class as its OnClickListener; the radio buttons go to
		// onGameBoardTypeRadioButtonClick instead.
		Button buttonDelete = (Button) this.findViewById(R.id.buttonDelete);
		buttonDelete.setOnClickListener(this);

		// Held as locals only to check the starting button; after onCreate the checked state lives
		// in the views.
		RadioButton radio3X3 = (RadioButton) this.findViewById(R.id.radioButton3x3);
		RadioButton radio6X6 = (RadioButton) this.findViewById(R.id.radioButton6x6);
		RadioButton radio8X8 = (RadioButton) this.findViewById(R.id.radioButton8x8);
		RadioButton radio10X10 = (RadioButton) this.findViewById(R.id.radioButton10x10);

		// get the board size whose results should be shown from the intent
		int boardSize = this.getIntent().getIntExtra(
				"quanovex.biz.tictactoe.stats.board_size.intent", 0);

		// The intent's size decides which radio button starts checked. A missing extra gives 0, so
		// no case matches and none is checked.
		switch (boardSize)
		{
		case 3:
			radio3X3.setChecked(true);
			break;
		case 6:
			radio6X6.setChecked(true);
			break;
		case 8:
			radio8X8.setChecked(true);
			break;
		case 10:
			radio10X10.setChecked(true);
			break;
		}
		// Checking a radio button from code does not invoke its click handler, so the table is
		// drawn here explicitly. The local size, even 0, is then kept for later redraws.
		showStats(boardSize);
		this.boardSize = boardSize;
	}

	// ------------------------
	// Interface Methods
	// ------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// Only buttonDelete is handled; any other id is ignored.
		switch (v.getId())
		{
		case R.id.buttonDelete:
			confirmClearStats();
			break;
		}
	}

	/**
	 * Click handler for the radio buttons used to select board size.
	 * 
	 * @param v
	 *            - the radio button which was clicked.
	 */
	public void onGameBoardTypeRadioButtonClick(View v)
	{
		// Every branch redraws first and then records the size, so a later confirmed clear redraws
		// the board now on screen. An unmatched id changes nothing.
		switch (v.getId())
		{
		case R.id.radioButton3x3:
			showStats(3);
			this.boardSize = 3;
			break;
		case R.id.radioButton6x6:
			showStats(6);
			this.boardSize = 6;
			break;

		case R.id.radioButton8x8:
			showStats(8);
			this.boardSize = 8;
			break;

		case R.id.radioButton10x10:
			showStats(10);
			this.boardSize = 10;
			break;
		}
	}

	// --------------------------
	// Helper Methods
	// --------------------------

	/**
	 * Updates the total number of games played.
	 */
	private void updateTotalGames()
	{
		// The template string receives the total from GameRecords.sumRecords as its only format
		// argument.
		String gamesAll = String.format(
				this.getResources().getString(R.string.stats_played_games),
				GameRecords.sumRecords(this));
		this.totalGamesText.setText(gamesAll);
	}

	/**
	 * Displays the records for a specific board size.
	 * 
	 * @param boardSize
	 *            - the board size for which records should be shown
	 */
	private void showStats(int boardSize)
	{
		// A null result leaves the previous numbers on screen.
		SparseArray<StatsRecord> statsRecords = GameRecords
				.getRecordsBySize(this, boardSize);

		if (statsRecords != null)
		{

			// Entries are keyed by OpponentMode ordinal. Each mode read below needs one, since
			// SparseArray.get returns null for a missing key.
			this.wonByXEasy.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Easy.ordinal()).getWonByX()));
			this.wonByOEasy.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Easy.ordinal()).getWonByO()));
			this.drawEasy.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Easy.ordinal()).getDraws()));

			this.wonByXMedium.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Medium.ordinal()).getWonByX()));
			this.wonByOMedium.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Medium.ordinal()).getWonByO()));
			this.drawMedium.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Medium.ordinal()).getDraws()));

			this.wonByXHard.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Hard.ordinal()).getWonByX()));
			this.wonByOHard.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Hard.ordinal()).getWonByO()));
			this.drawHard.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Hard.ordinal()).getDraws()));

			this.wonByXExpert.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Expert.ordinal()).getWonByX()));
			this.wonByOExpert.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Expert.ordinal()).getWonByO()));
			this.drawExpert.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.Expert.ordinal()).getDraws()));

			// The None mode feeds the multiplayer row.
			this.wonByXMultiplayer.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.None.ordinal()).getWonByX()));
			this.wonByOMultiplayer.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.None.ordinal()).getWonByO()));
			this.drawMultiplayer.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.None.ordinal()).getDraws()));

			this.autoMatchWonX.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.AutoMatch.ordinal()).getWonByX()));
			this.autoMatchWonO.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.AutoMatch.ordinal()).getWonByO()));
			this.autoMatchDraw.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.AutoMatch.ordinal()).getDraws()));

			this.friendGameWonX.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.WithFriends.ordinal()).getWonByX()));
			this.friendGameWonO.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.WithFriends.ordinal()).getWonByO()));
			this.friendGameDraw.setText(String.valueOf(statsRecords
					.get(GameSettings.OpponentMode.WithFriends.ordinal()).getDraws()));

		}

	}

	/**
	 * Shows a message dialog asking the user for confirmation to clean all
	 * records from the database.
	 */
	private void confirmClearStats()
	{
		// This activity is passed as the DialogCallback, so the dialog's buttons call
		// onConfirmed or onDismissed.
		ConfirmDialog dialog = new ConfirmDialog(this,
				R.string.action_stats_clear,
				R.string.action_stats_clear_message, true, this, false);
		dialog.setPositiveButtonText(R.string.OK);
		dialog.show();
	}

	// --------------------------
	// Callbacks
	// --------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * quanovex.biz.vmsoftlib.ui.dialog.DialogCallback#onConfirmed()
	 */
	@Override
	public void onConfirmed()
	{
		// Records are wiped before redrawing, and the redraw uses the stored boardSize because
		// this screen has no spinner to ask.
		GameRecords.cleanRecords(this);
		showStats(this.boardSize);
		updateTotalGames();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * quanovex.biz.vmsoftlib.ui.dialog.DialogCallback#onDismissed()
	 */
	@Override
	public void onDismissed()
	{
		// no-op
	}
}
