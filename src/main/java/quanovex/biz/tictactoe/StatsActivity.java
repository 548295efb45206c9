/*
 * Displays X-win, O-win and draw counts for one board size, split by opponent mode. A spinner
 * switches the size, and a menu action wipes all records. onCreate binds the views, restores or
 * reads the noAds flag and the starting size, then either loads a banner ad or removes the ad
 * view. Spinner selections turn a position into a size and call showStats, which reads
 * GameRecords.getRecordsBySize. The clear action goes through a ConfirmDialog whose positive
 * button wipes GameRecords and then redraws both the table and the total.
 */
package quanovex.biz.tictactoe;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import quanovex.biz.tictactoe.db.model.StatsRecord;
import quanovex.biz.tictactoe.game.GameSettings;
import quanovex.biz.vmsoftlib.ui.dialog.ConfirmDialog;
import quanovex.biz.vmsoftlib.ui.dialog.DialogCallback;

/**
 * Activity responsible for showing game statistics for all four board sizes and
 * all four difficulties.
 */
public class StatsActivity extends Activity implements
		AdapterView.OnItemSelectedListener, DialogCallback
{
	/**
	 * Text view used to display the total number of games played.
	 */
	private TextView totalGamesText = null;

	/**
	 * Spinner used to select board size for which statistics will be displayed
	 */
	private Spinner boardSizeSpinner = null;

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
	 * Text views used to display won by X statistics auto-match mode
	 */
	private TextView autoMatchWonX = null;
	/**
	 * Text views used to display won by O statistics auto-match mode
	 */
	private TextView autoMatchWonO = null;
	/**
	 * Text views used to display draw statistics auto-match mode
	 */
	private TextView autoMatchDraw = null;

	/**
	 * Text views used to display won by X statistics friends game mode
	 */
	private TextView friendGameWonX = null;
	/**
	 * Text views used to display won by O statistics friends game mode
	 */
	private TextView friendGameWonO = null;
	/**
	 * Text views used to display draw statistics friends game mode
	 */
	private TextView friendGameDraw = null;

	/**
	 * The adview used to show ads
	 */
	private AdView adView;

	/**
	 * Flag indicating whether ads should be shown or not
	 */
	private boolean noAds;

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
		setContentView(R.layout.activity_stats);

		// The action bar API exists only from API level 11, and getActionBar can return null,
		// hence both checks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}

		// The total is filled right after its view is bound. updateTotalGames touches only
		// totalGamesText, so it must stay after this assignment but needs no other view.
		this.totalGamesText = (TextView) this.findViewById(R.id.textViewTotalGames);

		updateTotalGames();

		// All eighteen count views must be bound before the spinner reports a selection, since
		// showStats writes to every one of them.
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

		this.wonByXMultiplayer = (TextView) this.findViewById(R.id.textViewWonByXMultiplayer);
		this.wonByOMultiplayer = (TextView) this.findViewById(R.id.textViewWonByOMultiplayer);
		this.drawMultiplayer = (TextView) this.findViewById(R.id.textViewDrawMultiplayer);

		this.autoMatchWonX = (TextView) this.findViewById(R.id.textViewAutoMatchWonX);
		this.autoMatchWonO = (TextView) this.findViewById(R.id.textViewAutoMatchWonO);
		this.autoMatchDraw = (TextView) this.findViewById(R.id.textViewAutoMatchDraw);

		this.friendGameWonX = (TextView) this.findViewById(R.id.textViewFriendGameWonX);
		this.friendGameWonO = (TextView) this.findViewById(R.id.textViewFriendGameWonO);
		this.friendGameDraw = (TextView) this.findViewById(R.id.textViewFriendGameDraw);

		this.boardSizeSpinner = (Spinner) this.findViewById(R.id.spinnerBoardSize);
		// The listener is attached before setSelection below, so the chosen position is delivered
		// to onItemSelected. That callback is what first fills the table; onCreate never calls
		// showStats itself.
		this.boardSizeSpinner.setOnItemSelectedListener(this);

		// On recreation only noAds comes from the bundle; the intent's board size is not read
		// again.
		if (savedInstanceState != null)
		{
			this.noAds = savedInstanceState
					.getBoolean("quanovex.biz.tictactoe.noads");
		} else
		{
			// get the board size whose results should be shown from the intent
			Intent intent = this.getIntent();

			if (intent != null)
			{
				// The extra holds a size (3, 6, 8 or 10), not a spinner position, so it is
				// converted; for example, 8 becomes position 2. A missing extra gives 0, which
				// converts to -1.
				int boardSize = intent.getIntExtra(
						"quanovex.biz.tictactoe.stats.board_size.intent", 0);
				this.boardSizeSpinner.setSelection(this
						.boardSizeToIndex(boardSize));
				// The ad flag comes from the same intent and defaults to false, meaning ads are
				// shown.
				this.noAds = intent.getBooleanExtra("quanovex.biz.tictactoe.noads",
						false);
			}
		}

		this.adView = (AdView) this.findViewById(R.id.adView);
		if (!this.noAds)
		{
			// The request registers the emulator and several fixed device ids as test devices
			// before loading.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("868DB9DDD962A1BA1C141D882C3D234C")
					.addTestDevice("332665BF440117C670F7E69FA2C3E759")
					.addTestDevice("B92C80A2D8CC52B5BE0E133252561603")
					.addTestDevice("6B80ED790509F0C0BB63ECFBB646BEA0")
					.addTestDevice("A780228003184D160B80838E99D5D7AB")
					.addTestDevice("1997174FE736DADEFC7E9EA0907D8A46")
					.build();
			this.adView.loadAd(adRequest);
		}

		// With ads off, the view is disabled and detached from its parent rather than hidden, so
		// it takes no layout space. adView still points at it, so the lifecycle calls below still
		// reach it.
		if (this.noAds)
		{
			ViewGroup parentView = (ViewGroup) this.adView.getParent();
			this.adView.setEnabled(false);
			parentView.removeView(this.adView);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored under the same key as the intent extra, so onCreate reads one name from either
		// source.
		outState.putBoolean("quanovex.biz.tictactoe.noads", this.noAds);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		// The ad is paused before the activity pauses and resumed after it resumes, so it is
		// active only while the activity is.
		if (this.adView != null)
		{
			this.adView.pause();
		}
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (this.adView != null)
		{
			this.adView.resume();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{

		if (this.adView != null)
		{
			// destroy runs even when the view was detached for noAds, because the field is never
			// cleared.
			this.adView.destroy();
		}
		super.onDestroy();
	}

	// --------------------------
	// Interface Methods
	// --------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.stats, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		boolean result = true;

		switch (item.getItemId())
		{
		// Clearing is never immediate; it waits for the dialog's positive button.
		case R.id.action_delete:
			confirmClearStats();
			break;
		case android.R.id.home:
			// Up behaves like Back here instead of finishing the activity directly.
			super.onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	// ----------------------------------------------
	// Callbacks
	// ----------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The adapter's item id is treated as a 0 to 3 position and then converted to a size; for
		// example, id 1 gives board size 6.
		int boardSizePosition = (int) parent.getItemIdAtPosition(position);
		int boardSize = indexToBoardSize(boardSizePosition);
		showStats(boardSize);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android
	 * .widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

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

			// Records are keyed by the ordinal of each OpponentMode. Every mode read below needs
			// an entry, because SparseArray.get returns null for a missing key.
			this.wonByXEasy.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Easy.ordinal()).getWonByX()));
			this.wonByOEasy.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Easy.ordinal()).getWonByO()));
			this.drawEasy.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Easy.ordinal()).getDraws()));

			this.wonByXMedium.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Medium.ordinal()).getWonByX()));
			this.wonByOMedium.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Medium.ordinal()).getWonByO()));
			this.drawMedium.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Medium.ordinal()).getDraws()));

			this.wonByXHard.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Hard.ordinal()).getWonByX()));
			this.wonByOHard.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Hard.ordinal()).getWonByO()));
			this.drawHard.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Hard.ordinal()).getDraws()));

			this.wonByXExpert.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Expert.ordinal()).getWonByX()));
			this.wonByOExpert.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Expert.ordinal()).getWonByO()));
			this.drawExpert.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.Expert.ordinal()).getDraws()));

			// The None mode feeds the multiplayer row.
			this.wonByXMultiplayer
					.setText(String.valueOf(statsRecords.get(
							GameSettings.OpponentMode.None.ordinal()).getWonByX()));
			this.wonByOMultiplayer
					.setText(String.valueOf(statsRecords.get(
							GameSettings.OpponentMode.None.ordinal()).getWonByO()));
			this.drawMultiplayer
					.setText(String.valueOf(statsRecords.get(
							GameSettings.OpponentMode.None.ordinal()).getDraws()));

			this.autoMatchWonX.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.AutoMatch.ordinal()).getWonByX()));
			this.autoMatchWonO.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.AutoMatch.ordinal()).getWonByO()));
			this.autoMatchDraw.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.AutoMatch.ordinal()).getDraws()));

			this.friendGameWonX.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.WithFriends.ordinal()).getWonByX()));
			this.friendGameWonO.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.WithFriends.ordinal()).getWonByO()));
			this.friendGameDraw.setText(String.valueOf(statsRecords.get(
					GameSettings.OpponentMode.WithFriends.ordinal()).getDraws()));
		}

	}

	/**
	 * Maps a board size to its spinner position: 3→0, 6→1, 8→2, 10→3. Any other size, including
	 * the default 0, returns -1.
	 */
	private int boardSizeToIndex(int boardSize)
	{
		int index = -1;
		switch (boardSize)
		{
		case 3:
			index = 0;
			break;
		case 6:
			index = 1;
			break;
		case 8:
			index = 2;
			break;
		case 10:
			index = 3;
			break;
		}

		return index;
	}

	/**
	 * Inverse of boardSizeToIndex; for example, position 3 gives 10. Any position outside 0 to 3
	 * gives 0, which is passed unchanged to getRecordsBySize.
	 */
	private int indexToBoardSize(int index)
	{
		int boardSize = 0;
		switch (index)
		{
		case 0:
			boardSize = 3;
			break;
		case 1:
			boardSize = 6;
			break;
		case 2:
			boardSize = 8;
			break;
		case 3:
			boardSize = 10;
			break;
		}
		return boardSize;

	}

	/**
	 * Shows a message dialog asking the user for confirmation to clean all
	 * records from the database.
	 */
	private void confirmClearStats()
	{
		// This activity is passed as the DialogCallback, so the dialog's buttons call
		// onConfirmed or onDismissed below.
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
		// Records are wiped first, then the shown size is redrawn and the total recounted, so both
		// read the emptied data.
		GameRecords.cleanRecords(this);
		// Uses the spinner's selected position directly rather than an adapter item id as
		// onItemSelected does.
		showStats(indexToBoardSize(this.boardSizeSpinner
				.getSelectedItemPosition()));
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
