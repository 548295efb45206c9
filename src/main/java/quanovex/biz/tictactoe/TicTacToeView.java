/*
 * Draws a square tic-tac-toe or gomoku board and runs one game on it. The grid array holds each
 * cell's mark, cellRects maps each cell to pixels, and onDraw paints both together with the status
 * boxes and the win line. A touch release or D-pad center places a mark. onCellPlayed then either
 * schedules the AI reply on messageHandler or passes the turn to O. After each move Game checks
 * for a win or a full board and tells the hosting Context, which must be a GameEventListener.
 * Board size 3 plays three in a row with ThreeByThreeAi, and any other size plays five in a row
 * with SearchPlayer.
 */
package quanovex.biz.tictactoe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import quanovex.biz.tictactoe.ai.simple.ThreeByThreeAi;
import quanovex.biz.tictactoe.ai.AiPlayer.Difficulty;
import quanovex.biz.tictactoe.ai2.SearchPlayer;
import quanovex.biz.tictactoe.game.GameSettings.GameMode;
import quanovex.biz.tictactoe.game.GameSettings.OpponentMode;
import quanovex.biz.tictactoe.game.GameSettings.Theme;
import quanovex.biz.tictactoe.palette.GrayPalette;
import quanovex.biz.tictactoe.palette.GreenPalette;
import quanovex.biz.tictactoe.palette.OrangePalette;
import quanovex.biz.tictactoe.palette.SandPalette;
import quanovex.biz.tictactoe.palette.WhitePalette;
import quanovex.biz.vmsoftlib.graphics.item.TextItem;
import quanovex.biz.vmsoftlib.ui.TextFitView;
import quanovex.biz.vmsoftlib.util.Utils;

public class TicTacToeView extends TextFitView {

	/**
	 * Carries one AI reply. It is posted with a delay on messageHandler. The WeakReference means a
	 * pending post does not by itself keep the view reachable, and run does nothing once the view
	 * has been collected.
	 */
	private static class AiMoveRunnable implements Runnable {
		private final WeakReference<TicTacToeView> viewRef;
		private int row;
		private int col;

		public AiMoveRunnable(TicTacToeView parent) {
			viewRef = new WeakReference<TicTacToeView>(parent);
		}

		/**
		 * Must be called before posting. row and col are the human's last cell, and
		 * onSaveInstanceState also reads them while aiThinking is set.
		 */
		public void setTarget(int row, int col) {
			this.row = row;
			this.col = col;
		}

		@Override
		public void run() {
			TicTacToeView outer = viewRef.get();
			if (outer != null) {
				// Difficulty is stored as an index string. A non-numeric value makes parseInt
				// throw, and an index past Difficulty.values() throws
				// ArrayIndexOutOfBoundsException.
				String diff = PreferenceManager.getDefaultSharedPreferences(outer.getContext()).getString(
						"pref_ai_difficulty", "1");

				Difficulty difficulty = Difficulty.values()[Integer.parseInt(diff)];

				// Both AI objects were constructed with this view's grid array. lastMove is copied
				// from the AI so the blink highlights the cell it chose.
				if (outer.winCondition == 3) {
					outer.threeByThreeAi.onTurn(difficulty, row, col);
					outer.lastMove = outer.threeByThreeAi.getLastMove();
				} else {
					outer.gomokuAi.onTurn(difficulty, row, col);
					outer.lastMove = outer.gomokuAi.getLastMove();
				}

				// The flags are cleared before the end check so that input reopens even when the
				// game ends here. Winner code 3 is what this class reports for a draw.
				outer.aiThinking = false;
				outer.inputBlocked = false;

				if (!outer.gameCompleted) {
					if (outer.gameState.isGameWon(outer.grid, outer.winCondition)) {
						outer.gameCompleted = true;
						outer.notificationListener.onGameEnded(outer.gameState.getWinningLine().getWinner(), true);
					} else {
						if (outer.gameState.isBoardFull(outer.grid)) {
							outer.gameCompleted = true;
							outer.notificationListener.onGameEnded(3, true);
						}
					}
				}
				// Calling run directly starts the highlight sequence on the AI's cell. The
				// runnable schedules its own follow-up frames.
				outer.blinkRunnable.run();
				outer.invalidate();
			}
		}
	}
	/**
	 * Neither handler adds behaviour. Keeping them as two objects lets removeCallbacks on
	 * messageHandler cancel a pending AI move without touching blink frames on uiHandler.
	 */
	private static class UiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	}

	private static class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * Toggles blinkOn every 300 ms. Starting from count 0 and off, the calls run as: count 1 on,
	 * count 2 off, count 3 on, count 4 resets to 0 and off. The highlight therefore shows twice
	 * and then stays hidden.
	 */
	private static class BlinkRunnable implements Runnable {
		private final WeakReference<TicTacToeView> viewRef;

		public BlinkRunnable(TicTacToeView parent) {
			viewRef = new WeakReference<TicTacToeView>(parent);
		}

		@Override
		public void run() {
			TicTacToeView outer = viewRef.get();

			if (outer != null) {
				outer.blinkCount++;
				if (outer.blinkCount <= 3) {
					outer.uiHandler.postDelayed(outer.blinkRunnable, 300);
					outer.blinkOn = (outer.blinkOn) ? false : true;
				} else {
					outer.blinkCount = 0;
					outer.blinkOn = false;
				}
				outer.invalidate();
			}

		}
	}

	/**
	 * messageHandler carries AI replies, and uiHandler carries blink frames.
	 */
	private final MessageHandler messageHandler;
	private final UiHandler uiHandler;
	private final AiMoveRunnable aiMoveRunnable;
	private final BlinkRunnable blinkRunnable;
	private int blinkCount;
	private boolean blinkOn;
	/**
	 * Holds the row and column highlighted while blinkOn is set. Only the AI runnable and
	 * applyRemoteMove write it, so local moves never blink.
	 */
	private int[] lastMove;

	// Colors
	private final Paint highlightPaint;
	/**
	 * Created in init and coloured by applyTheme, so applyTheme must not run before init has built
	 * them.
	 */
	private Paint strokePaint = null;
	private Paint fillPaint = null;
	private Paint xPaint = null;
	private Paint oPaint = null;
	private Paint winLinePaint = null;

	// grid
	private RectF[][] cellRects;
	/**
	 * Stays 0 until setBoardSize runs. The draw and touch loops use it as the grid dimension.
	 */
	private int boardSize = 0;
	/**
	 * Indexed grid[row][col], where 0 is empty, 1 is X and 2 is O. The AI objects receive this
	 * array at construction, so replacing it in setBoardSize also requires new AI objects.
	 */
	private int[][] grid;

	// win line
	private Point lineStart;
	/**
	 * Pixel endpoints of the win line, recomputed on every frame that draws it.
	 */
	private Point lineEnd;

	// new game message
	private final TextItem newGameMessage;
	private final TextItem thinkingMessage;
	/**
	 * The hosting Context cast to GameEventListener. In edit mode it stays null.
	 */
	private GameEventListener notificationListener;

	// game specific variables
	private GameMode gameMode;
	private ThreeByThreeAi threeByThreeAi;
	private SearchPlayer gomokuAi;
	/**
	 * True means O moves next. Among local moves, only MultyPlayer sets it to true (in
	 * onCellPlayed), and applyRemoteMove copies it from mineIsO.
	 */
	private boolean nextIsO = false; // who has the next turn
	private boolean gameCompleted = false; // is the game complete
	/**
	 * While true, touches and D-pad center place nothing. The pending AI move and updateTurn set
	 * it; the AI runnable, startGame and reset() clear it.
	 */
	private boolean inputBlocked = false;
	/**
	 * A value of 0 means no finger is down. onDraw requires both coordinates to be above 0, so a
	 * press exactly on the left or top edge gets no hover fill.
	 */
	private int touchX = 0; // if set draw rectangle on the cell that has the
							// coordinates
	private int touchY = 0; // if set draw rectangle on the cell that has the
							// coordinates
	private int focusRow = 0;
	private int focusCol = -1;
	/**
	 * The value 127 means no move yet; startGame resets both fields to it.
	 */
	public int lastRow = 127;
	public int lastCol = 127;

	// is ai thinking
	private boolean aiThinking;

	// tells if the application is running on Android TV
	private boolean runningOnTv;
	private OpponentMode subGameMode = OpponentMode.None;

	private final Typeface typeface;

	// utility classes
	private Game gameState = null;

	// winning condition
	private int winCondition = 0;

	/**
	 * Builds the two message boxes and the handlers. It checks that the Context can receive game
	 * events and then calls init.
	 */
	public TicTacToeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);

		newGameMessage = new TextItem();
		newGameMessage.setTextColor(Color.WHITE);
		newGameMessage.setTextSize(getResources().getDimension(R.dimen.new_game_text_size));
		newGameMessage.setFillColor(Color.GRAY, 120);
		newGameMessage.setPaintStyle(Style.FILL);
		newGameMessage.setIcon(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_block_green)));
		newGameMessage.setIconGap(getResources().getDimensionPixelOffset(R.dimen.game_view_message_box_icon_offset));
		newGameMessage.setTopMargin(getResources().getDimensionPixelOffset(R.dimen.game_view_message_box_padding_top));
		newGameMessage
				.setBottomMargin(getResources().getDimensionPixelOffset(R.dimen.game_view_message_box_padding_bottom));

		thinkingMessage = new TextItem(getResources().getString(R.string.game_view_ai_thinking_message));
		thinkingMessage.setTextColor(Color.WHITE);
		thinkingMessage.setTextSize(getResources().getDimension(R.dimen.new_game_text_size));
		thinkingMessage.setFillColor(Color.GRAY, 120);
		thinkingMessage.setPaintStyle(Style.FILL);
		thinkingMessage.setIcon(Utils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_block_red)));
		thinkingMessage.setIconGap(getResources().getDimensionPixelOffset(R.dimen.game_view_message_box_icon_offset));
		thinkingMessage.setTopMargin(getResources().getDimensionPixelOffset(R.dimen.game_view_message_box_padding_top));
		thinkingMessage.setBottomMargin(getResources().getDimensionPixelOffset(
				R.dimen.game_view_message_box_padding_bottom));

		if (isInEditMode()) {
			typeface = null;
		} else {
			typeface = Typeface.createFromAsset(getContext().getAssets(), "Valken.ttf");
		}

		if (!isInEditMode()) {
			try {
				// A Context that does not implement the interface fails here, with a message
				// naming it.
				notificationListener = (GameEventListener) context;
			} catch (ClassCastException e) {
				throw new ClassCastException(context.toString() + " must implement GameEventListener");
			}
		} else {
			// Turning on the thinking flag in edit mode makes the layout preview show the thinking
			// box.
			aiThinking = true;
		}

		messageHandler = new MessageHandler();
		aiMoveRunnable = new AiMoveRunnable(this);
		lastMove = new int[2];
		highlightPaint = new Paint();
		highlightPaint.setStyle(Paint.Style.FILL);
		uiHandler = new UiHandler();
		blinkRunnable = new BlinkRunnable(this);

		// init must run last because applyTheme, reached from init, sets the colour of
		// highlightPaint created just above.
		init();
	}

	/**
	 * Creates the paints, applies the stored theme and allocates the board. For the AI-first case
	 * it also lets the AI open.
	 */
	private void init() {
		strokePaint = new Paint();
		strokePaint.setStyle(Style.STROKE);
		// The grid stroke is 2 px on small screens and 4 px everywhere else.
		if (Utils.getScreenSizeCategory(getContext()) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
			strokePaint.setStrokeWidth(4);
		} else {
			strokePaint.setStrokeWidth(2);
		}

		fillPaint = new Paint();
		fillPaint.setStyle(Style.FILL);

		xPaint = new Paint();
		xPaint.setStyle(Style.FILL);
		xPaint.setTextAlign(Paint.Align.CENTER);
		xPaint.setAntiAlias(true);
		if (!isInEditMode()) {
			xPaint.setTypeface(typeface);
		}

		oPaint = new Paint();
		oPaint.setStyle(Style.FILL);
		oPaint.setTextAlign(Paint.Align.CENTER);
		oPaint.setAntiAlias(true);
		if (!isInEditMode()) {
			oPaint.setTypeface(typeface);
		}

		winLinePaint = new Paint();
		winLinePaint.setAntiAlias(true);
		winLinePaint.setStyle(Paint.Style.STROKE);
		winLinePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.game_view_winning_line_stroke));
		winLinePaint.setStrokeCap(Paint.Cap.ROUND);
		winLinePaint.setStrokeJoin(Paint.Join.ROUND);
		lineStart = new Point();
		lineEnd = new Point();

		gameMode = GameMode.SinglePlayer;
		if (!isInEditMode()) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			String theme = prefs.getString("pref_theme", "5");
			Theme storedTheme = Theme.values()[Integer.parseInt(theme)];
			// A migration flag value of 0 means the default-theme step has not run yet.
			int defaultThemeMigrated = prefs.getInt("quanovex.biz.tictactoe.pref.app.new.def.theme", 0);

			// A stored Sand theme only marks the step as done. Once the flag is 1, the Green
			// branch below is skipped for good.
			if (storedTheme == Theme.Sand && defaultThemeMigrated == 0) {
				final SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("quanovex.biz.tictactoe.pref.app.new.def.theme", 1);
				edit.apply();
				defaultThemeMigrated = 1;
			}

			// Before migration, a stored Green is rewritten to Sand and the flag is set. For
			// example, a first launch with Green ends with Sand and flag 1, and choosing Green
			// later keeps it. Other themes leave the flag at 0.
			if (defaultThemeMigrated == 0 && storedTheme == Theme.Green) {
				final SharedPreferences.Editor edit = prefs.edit();
				edit.putString("pref_theme", "5");
				edit.putInt("quanovex.biz.tictactoe.pref.app.new.def.theme", 1);
				edit.apply();
				storedTheme = Theme.Sand;
			}
			applyTheme(storedTheme, false);
		} else {
			applyTheme(Theme.Sand, false);
		}

		// This must precede the AI constructors because they take the grid array that setBoardSize
		// allocates.
		setBoardSize(getBoardSize());
		gameState = new Game();
		threeByThreeAi = new ThreeByThreeAi(grid);
		// The gomoku AI is built only for five in a row, and it is used only when winCondition is
		// not 3.
		if (winCondition == 5) {
			gomokuAi = new SearchPlayer(grid);
		}
		if (!isInEditMode()) {
			maybeAiOpeningMove();
		}
	}

	/**
	 * Packs the superclass state with the grid, turn, modes, flags and, when present, the gomoku
	 * move history and the pending AI target into one Bundle.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();
		Bundle bundle = new Bundle();

		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putInt("boardSize", boardSize);
		// In Online mode the live board size is written to preferences, so the size check in
		// onRestoreInstanceState compares equal.
		if (gameMode == GameMode.Online) {
			saveBoardSize();
		}
		bundle.putSerializable("gameGrid", grid);
		bundle.putBoolean("nextIsO", nextIsO);
		bundle.putBoolean("gameCompleted", gameCompleted);
		if (gameCompleted) {
			bundle.putSerializable("quanovex.biz.tictactoe.view.gameStateManager", gameState);
		}
		bundle.putInt("gameMode", gameMode.ordinal());
		bundle.putInt("quanovex.biz.tictactoe.view.subGameMode", subGameMode.ordinal());
		bundle.putInt("winningCondition", winCondition);
		bundle.putBoolean("quanovex.biz.tictactoe.view.blockTouch", inputBlocked);
		bundle.putBoolean("quanovex.biz.tictactoe.view.isRunningOnTv", runningOnTv);
		if (winCondition == 5) {
			bundle.putIntArray("gomokuBoardHistory", gomokuAi.getMoves());
		}
		// The human cell that the pending AI reply answers, so the restored view can schedule the
		// reply again.
		if (aiThinking) {
			bundle.putIntArray("quanovex.biz.tictactoe.view.aiMoveTarget", new int[] { aiMoveRunnable.row, aiMoveRunnable.col });
		}
		return bundle;
	}

	/**
	 * Restores the modes, input block and TV flag in every case. Board contents are restored only
	 * when the preference board size equals the saved one; otherwise the freshly allocated empty
	 * board is kept.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			inputBlocked = bundle.getBoolean("quanovex.biz.tictactoe.view.blockTouch");
			gameMode = GameMode.values()[bundle.getInt("gameMode")];
			subGameMode = OpponentMode.values()[bundle.getInt("quanovex.biz.tictactoe.view.subGameMode")];
			runningOnTv = bundle.getBoolean("quanovex.biz.tictactoe.view.isRunningOnTv");
			int lastBoardSize = getBoardSize();
			int newSize = bundle.getInt("boardSize");
			if (lastBoardSize == newSize) {
				boardSize = newSize;
				// Rows are stored into the existing outer grid array, so that array keeps its
				// identity for the AI objects built with it.
				Object[] array = (Object[]) bundle.getSerializable("gameGrid");
				if (array != null) {
					for (int i = 0; i < boardSize; i++) {
						grid[i] = (int[]) array[i];
					}
				}
				nextIsO = bundle.getBoolean("nextIsO");
				gameCompleted = bundle.getBoolean("gameCompleted");
				if (gameCompleted) {
					gameState = (Game) bundle.getSerializable("quanovex.biz.tictactoe.view.gameStateManager");
				}
				winCondition = bundle.getInt("winningCondition");
				if (winCondition == 5) {
					// The gomoku AI is rebuilt by clearing its board and replaying the saved move
					// history.
					gomokuAi.resetBoard(boardSize, boardSize);
					gomokuAi.playMoves(bundle.getIntArray("gomokuBoardHistory"));
				}
				// The AI answer that was pending on the old view is made by this one.
				int[] aiMoveTarget = bundle.getIntArray("quanovex.biz.tictactoe.view.aiMoveTarget");
				if (aiMoveTarget != null) {
					// onCellPlayed sets the flags again and posts the reply 1000 ms later, but
					// only in SinglePlayer while Game says play can continue.
					onCellPlayed(aiMoveTarget[0], aiMoveTarget[1]);
				}

			}
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops an AI reply still queued, so it does not run after the view leaves the window.
		messageHandler.removeCallbacks(aiMoveRunnable);
	}

	/**
	 * Takes the size the parent offers for EXACTLY and AT_MOST alike, so AT_MOST 1080 yields 1080.
	 * Only UNSPECIFIED falls back to the suggested minimum.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int chosenWidth;
		int chosenHeight;

		if (widthMode == MeasureSpec.UNSPECIFIED) {
			chosenWidth = getSuggestedMinimumWidth();
		} else {
			chosenWidth = widthSize;
		}

		if (heightMode == MeasureSpec.UNSPECIFIED) {
			chosenHeight = getSuggestedMinimumHeight();
		} else {
			chosenHeight = heightSize;
		}
		setMeasuredDimension(chosenWidth, chosenHeight);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cell rectangles and message bounds depend on the view size, so they are rebuilt on every
		// change.
		layoutBoard();
	}

	/**
	 * Paints in layers: blink highlight, TV focus, cells with hover fill, marks, then the thinking
	 * box, and on completion the win line and the new-game box on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (blinkOn) {
			// The highlight uses lastMove, which starts at cell 0,0 and is overwritten only by AI
			// and remote moves.
			canvas.drawRect(cellRects[lastMove[0]][lastMove[1]], highlightPaint);
		}

		if (focusCol > -1 && focusRow > -1 && !gameCompleted && runningOnTv) {
			canvas.drawRect(cellRects[focusRow][focusCol], fillPaint);
			canvas.drawRect(cellRects[focusRow][focusCol], strokePaint);
		}

		for (int x = 0; x < boardSize; x++) {
			for (int y = 0; y < boardSize; y++) {
				// first draw empty rects
				if (touchX > 0 && touchY > 0) {
					if (cellRects[x][y].contains(touchX, touchY)) {
						canvas.drawRect(cellRects[x][y], fillPaint);
						canvas.drawRect(cellRects[x][y], strokePaint);
					} else {
						canvas.drawRect(cellRects[x][y], strokePaint);
					}
				} else {
					canvas.drawRect(cellRects[x][y], strokePaint);
				}
				if (grid[x][y] == 1) {
					adjustTextSize(cellRects[x][y], xPaint, "X");
					// The baseline is shifted by half of descent plus ascent, which centres the
					// glyph vertically. For example, with ascent -30 and descent 10 the baseline
					// sits 10 px below the cell centre.
					canvas.drawText("X", cellRects[x][y].centerX(), cellRects[x][y].centerY()
							- ((xPaint.descent() + xPaint.ascent()) / 2), xPaint);
				} else if (grid[x][y] == 2) {
					adjustTextSize(cellRects[x][y], oPaint, "O");
					canvas.drawText("O", cellRects[x][y].centerX(), cellRects[x][y].centerY()
							- ((oPaint.descent() + oPaint.ascent()) / 2), oPaint);
				}
			}
		}

		if (aiThinking) {
			thinkingMessage.draw(canvas, 5, 5);
		}

		// show a message so the user knows how to start a new game
		if (gameCompleted) {
			drawWinLine(canvas);
			newGameMessage.draw(canvas, 5, 5);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		boolean performed;
		// Once the game is over, every touch event asks the listener for a new game in the same
		// modes, whether it is a down, a move or an up.
		if (gameCompleted) {
			notificationListener.onGameModeSelected(gameMode, subGameMode);

			performed = super.onTouchEvent(event);
		} else if (inputBlocked) {
			performed = super.onTouchEvent(event);
		} else {
			// Down and move only track the finger for the hover fill. Returning true keeps the
			// gesture's later events coming to this view.
			if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				invalidate();
				performed = true;
			} else {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					touchX = 0;
					touchY = 0;
					invalidate();

					for (int x = 0; x < boardSize; x++) {
						for (int y = 0; y < boardSize; y++) {
							// RectF.contains includes the left and top edges and excludes the
							// right and bottom, so a point in the view falls in only one cell.
							if (cellRects[x][y].contains((int) event.getX(), (int) event.getY())) {

								// An X placement goes through onCellPlayed, which either schedules
								// the AI or hands the turn to O. In MultyPlayer and Online the
								// listener is also told that player 2 is next.
								if (!nextIsO && grid[x][y] != 2) {
									// then it must be X
									if (grid[x][y] == 0) {
										grid[x][y] = 1;
										lastRow = x;
										lastCol = y;
										onCellPlayed(x, y);
										invalidate();
										if (gameMode == GameMode.MultyPlayer || gameMode == GameMode.Online) {
											notificationListener.onMovePlayed(2, true, false);
										}
									}
								} else if (nextIsO && grid[x][y] != 1) {
									// it must be O
									if (grid[x][y] == 0) {
										// O moves occur only when nextIsO is set. The turn returns
										// to X here, and the listener is told that player 1 is
										// next.
										grid[x][y] = 2;
										nextIsO = false;
										lastRow = x;
										lastCol = y;
										invalidate();
										notificationListener.onMovePlayed(1, true, false);
									}
								}
								// The end check runs for any release inside a cell, even an
								// occupied one. Ending the game returns early through the
								// superclass handler.
								if (!gameCompleted) {
									if (gameState.isGameWon(grid, winCondition)) {
										// game finished
										gameCompleted = true;

										notificationListener.onGameEnded(gameState.getWinningLine().getWinner(), true);
										invalidate();
										return super.onTouchEvent(event);
									} else {
										if (gameState.isBoardFull(grid)) {
											// game is a draw
											gameCompleted = true;
											notificationListener.onGameEnded(3, true);
											return super.onTouchEvent(event);
										}
									}
								}
							}
						}
					}
				}
				performed = super.onTouchEvent(event);
			}
		}
		return performed;
	}

	/**
	 * The D-pad moves the focus cursor. Stepping past an edge calls clearFocus, which leads to
	 * onFocusChanged setting both indices to -1. For example, on a 3×3 board, right from column 2
	 * gives column 3, which clears the focus.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			Log.d("TicTacToe", "DPAD left");
			if (gameCompleted) {
				clearFocus();
			}
			// From column 0, left gives -1, which clears the focus. With the cursor already at -1,
			// the guard blocks further moves left or right.
			if (focusCol < grid[0].length && focusCol >= 0) {
				focusCol--;
				if (focusCol == -1) {
					clearFocus();
				}
				invalidate();
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			Log.d("TicTacToe", "DPAD right");
			if (gameCompleted) {
				clearFocus();
			}
			if (focusCol >= 0 && focusCol < grid[0].length) {
				focusCol++;
				if (focusCol >= grid[0].length) {
					clearFocus();
				}
				invalidate();
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			Log.d("TicTacToe", "DPAD down");
			if (gameCompleted) {
				clearFocus();
			}
			if (focusRow < grid.length) {
				focusRow++;
				if (focusRow >= grid.length) {
					clearFocus();
				}
				invalidate();
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			Log.d("TicTacToe", "DPAD up");
			if (gameCompleted) {
				clearFocus();
			}
			if (focusRow >= 0) {
				focusRow--;
				if (focusRow == -1) {
					clearFocus();
				}
				invalidate();
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			Log.d("TicTacToe", "DPAD center");
			if (gameCompleted) {
				notificationListener.onGameModeSelected(gameMode, subGameMode);
				return true;
			}
			if (inputBlocked) {
				return true;
			}

			// Placement mirrors the touch path, using the focused cell instead of the touched one.
			if (!nextIsO && grid[focusRow][focusCol] != 2) {
				// then it must be X
				if (grid[focusRow][focusCol] == 0) {
					grid[focusRow][focusCol] = 1;
					lastRow = focusRow;
					lastCol = focusCol;
					onCellPlayed(focusRow, focusCol);
					invalidate();
					if (gameMode == GameMode.MultyPlayer || gameMode == GameMode.Online) {
						notificationListener.onMovePlayed(2, true, false);
					}
				}
			} else if (nextIsO && grid[focusRow][focusCol] != 1) {
				// it must be O
				if (grid[focusRow][focusCol] == 0) {
					grid[focusRow][focusCol] = 2;
					nextIsO = false;
					lastRow = focusRow;
					lastCol = focusCol;
					invalidate();
					notificationListener.onMovePlayed(1, true, false);
				}
			}
			// The same win and draw check as touch, reporting 3 for a draw.
			if (!gameCompleted) {
				if (gameState.isGameWon(grid, winCondition)) {
					// game finished
					gameCompleted = true;

					notificationListener.onGameEnded(gameState.getWinningLine().getWinner(), true);
					invalidate();
					return true;
				} else {
					if (gameState.isBoardFull(grid)) {
						// game is a draw
						gameCompleted = true;
						notificationListener.onGameEnded(3, true);
						return true;
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Gaining focus puts the cursor on the top-left cell. Losing it sets both indices to -1,
		// which hides the cursor.
		if (gainFocus) {
			Log.d("TicTacToe", "Focus gained!");
			focusRow = 0;
			focusCol = 0;
		} else {
			Log.d("TicTacToe", "Focus lost!");
			focusRow = -1;
			focusCol = -1;
		}
	}

	/**
	 * Set whether we are running on an Android TV.
	 * 
	 * @param isRunningOnTv
	 *            true if we are.
	 */
	public void setIsRunningOnTv(boolean isRunningOnTv) {
		runningOnTv = isRunningOnTv;
	}

	/**
	 * This method is called if you want to start a new game with different
	 * game-mode.
	 * 
	 * @param gameMode
	 *            - this is the new game mode
	 */
	public void startGame(GameMode gameMode, OpponentMode subGameMode, int newBoardSize) {
		// The first mover comes from preferences, but SinglePlayer and Online force X to start.
		// The AI-first case is handled by maybeAiOpeningMove instead.
		nextIsO = (getWhoGoesFirst() == 2) ? true : false;
		gameCompleted = false;
		// An AI answer still pending belongs to the old game.
		if (aiThinking) {
			// removeCallbacks drops the queued reply, and clearing both flags lets the new game
			// take input at once.
			messageHandler.removeCallbacks(aiMoveRunnable);
			aiThinking = false;
			inputBlocked = false;
		}
		this.gameMode = gameMode;
		this.subGameMode = subGameMode;
		if (this.gameMode == GameMode.SinglePlayer || this.gameMode == GameMode.Online) {
			nextIsO = false;
		}
		resetWinLine();
		resetGameState();
		lastCol = 127;
		lastRow = 127;

		// A new size allocates a fresh grid, so the AIs are rebuilt over it. The same size clears
		// the grid in place, so the existing AIs keep sharing it.
		if (newBoardSize != boardSize) {
			setBoardSize(newBoardSize);
			threeByThreeAi = new ThreeByThreeAi(grid);
			if (winCondition == 5) {
				gomokuAi = new SearchPlayer(grid);
			}
		} else {
			for (int i = 0; i < boardSize; i++) {
				Arrays.fill(grid[i], 0);
			}
			if (winCondition == 5) {
				gomokuAi.resetBoard(boardSize, boardSize);
			}
		}
		// Fresh cell rectangles are empty until laid out, so the board is laid out before it is
		// drawn.
		layoutBoard();
		invalidate();
		maybeAiOpeningMove();
		// Tells the listener whose turn starts the round: the preference value in MultyPlayer, and
		// always player 1 online.
		if (this.gameMode == GameMode.MultyPlayer) {
			notificationListener.onMovePlayed(getWhoGoesFirst(), false, true);
		} else if (this.gameMode == GameMode.Online) {
			notificationListener.onMovePlayed(1, false, true);
		}
	}

	/**
	 * This method is called when the theme needs to be changed.
	 * 
	 */
	public void applyTheme(Theme themeId, boolean invalidate) {
		// Copies seven colours from the chosen palette into the background and the paints. An
		// unmatched theme returns early, without redrawing.
		switch (themeId) {
		case Green:
			GreenPalette greenPalette = new GreenPalette();
			setBackgroundColor(greenPalette.getBackgroundColor());
			strokePaint.setColor(greenPalette.getGridColor());
			fillPaint.setColor(greenPalette.getSelectionColor());
			xPaint.setColor(greenPalette.getXColor());
			oPaint.setColor(greenPalette.getOColor());
			winLinePaint.setColor(greenPalette.getWinLineColor());
			highlightPaint.setColor(greenPalette.getHighlightColor());
			break;
		case Orange:
			OrangePalette orangePalette = new OrangePalette();
			setBackgroundColor(orangePalette.getBackgroundColor());
			strokePaint.setColor(orangePalette.getGridColor());
			fillPaint.setColor(orangePalette.getSelectionColor());
			xPaint.setColor(orangePalette.getXColor());
			oPaint.setColor(orangePalette.getOColor());
			winLinePaint.setColor(orangePalette.getWinLineColor());
			highlightPaint.setColor(orangePalette.getHighlightColor());
			break;
		case White:
			WhitePalette whitePalette = new WhitePalette();
			setBackgroundColor(whitePalette.getBackgroundColor());
			strokePaint.setColor(whitePalette.getGridColor());
			fillPaint.setColor(whitePalette.getSelectionColor());
			xPaint.setColor(whitePalette.getXColor());
			oPaint.setColor(whitePalette.getOColor());
			winLinePaint.setColor(whitePalette.getWinLineColor());
			highlightPaint.setColor(whitePalette.getHighlightColor());
			break;
		case Sand:
			SandPalette sandPalette = new SandPalette();
			setBackgroundColor(sandPalette.getBackgroundColor());
			strokePaint.setColor(sandPalette.getGridColor());
			fillPaint.setColor(sandPalette.getSelectionColor());
			xPaint.setColor(sandPalette.getXColor());
			oPaint.setColor(sandPalette.getOColor());
			winLinePaint.setColor(sandPalette.getWinLineColor());
			highlightPaint.setColor(sandPalette.getHighlightColor());
			break;
		case Gray:
			GrayPalette grayPalette = new GrayPalette();
			setBackgroundColor(grayPalette.getBackgroundColor());
			strokePaint.setColor(grayPalette.getGridColor());
			fillPaint.setColor(grayPalette.getSelectionColor());
			xPaint.setColor(grayPalette.getXColor());
			oPaint.setColor(grayPalette.getOColor());
			winLinePaint.setColor(grayPalette.getWinLineColor());
			highlightPaint.setColor(grayPalette.getHighlightColor());
			break;
		default:
			return;
		}
		if (invalidate) {
			invalidate();
		}
	}

	/**
	 * Call this method when you want to know the actual coordinates of the
	 * winning line.
	 */
	private void computeWinLine() {

		// The ends are inset by the descent of the winner's paint, xPaint for winner 1 and oPaint
		// otherwise. For example, a horizontal line starting in a cell whose left edge is 0, with
		// an offset of 12, starts at x 12.
		int toOffset;
		if (gameState.getWinningLine().getWinner() == 1) {
			toOffset = (int) xPaint.descent();
		} else {
			toOffset = (int) oPaint.descent();
		}

		int startX, startY, endX, endY;
		int[] start = gameState.getWinningLine().getStart();
		int[] end = gameState.getWinningLine().getEnd();
		switch (gameState.getWinningLine().getDirection()) {
		case HORIZONTAL:
			startX = (int) (cellRects[start[0]][start[1]].left + toOffset);
			startY = (int) (cellRects[start[0]][start[1]].centerY());

			endX = (int) (cellRects[end[0]][end[1]].right - toOffset);
			endY = (int) cellRects[end[0]][end[1]].centerY();
			break;
		case VERTICAL:
			startX = (int) cellRects[start[0]][start[1]].centerX();
			startY = (int) (cellRects[start[0]][start[1]].top + toOffset);

			endX = (int) cellRects[end[0]][end[1]].centerX();
			endY = (int) (cellRects[end[0]][end[1]].bottom - toOffset);
			break;
		// DIAGONAL1 runs from the top-left of the start cell to the bottom-right of the end cell.
		// DIAGONAL2 runs from the top-right to the bottom-left.
		case DIAGONAL1:
			startX = (int) (cellRects[start[0]][start[1]].left + toOffset);
			startY = (int) (cellRects[start[0]][start[1]].top + toOffset);

			endX = (int) (cellRects[end[0]][end[1]].right - toOffset);
			endY = (int) (cellRects[end[0]][end[1]].bottom - toOffset);
			break;
		case DIAGONAL2:
			startX = (int) (cellRects[start[0]][start[1]].right - toOffset);
			startY = (int) (cellRects[start[0]][start[1]].top + toOffset);

			endX = (int) (cellRects[end[0]][end[1]].left + toOffset);
			endY = (int) (cellRects[end[0]][end[1]].bottom - toOffset);
			break;
		case UNKNOWN:
			// An unknown direction leaves the previous endpoints unchanged.
			return;
		default:
			return;
		}
		lineStart.set(startX, startY);
		lineEnd.set(endX, endY);
	}

	/**
	 * Resets win line coordinates to 0.
	 */
	private void resetWinLine() {
		lineStart.set(0, 0);
		lineEnd.set(0, 0);
	}

	/**
	 * Call this method only in the onDraw method in order to draw the winning
	 * line when the game is finished.
	 */
	private void drawWinLine(Canvas canvas) {
		if (gameState.getWinningLine().getDirection() != WinLine.Direction.UNKNOWN) {
			// The endpoints are recomputed on each frame, so the line follows any new layout.
			computeWinLine();
			Path p = new Path();
			p.moveTo(lineStart.x, lineStart.y);
			p.lineTo(lineEnd.x, lineEnd.y);
			canvas.drawPath(p, winLinePaint);
		}
	}

	/**
	 * Resets the game state.
	 */
	private void resetGameState() {
		if (gameState != null) {
			gameState.reset();
		}
	}

	/**
	 * Used to determine which action to take when the user makes a move.
	 */
	private void onCellPlayed(int row, int col) {
		if (gameMode == GameMode.SinglePlayer) {
			if (gameState.canContinue(grid, winCondition)) {
				aiThinking = true;
				inputBlocked = true;
				aiMoveRunnable.setTarget(row, col);
				messageHandler.postDelayed(aiMoveRunnable, 1000);
			}
		} else {
			if (gameMode == GameMode.MultyPlayer) {
				nextIsO = true;
			}
		}
	}

	/**
	 * Returns the board size from the game settings, or a default size in edit
	 * mode.
	 * 
	 * @return the board size
	 */
	public int getBoardSize() {
		// Reads the board size stored as a string, defaulting to 3. A non-numeric value makes
		// parseInt throw.
		if (isInEditMode()) {
			return 10;
		} else {
			return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
					"pref_game_board_size", "3"));
		}
	}

	private void saveBoardSize() {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		// apply writes the value in the background without waiting for the write to finish.
		editor.putString("pref_game_board_size", String.valueOf(boardSize));
		editor.apply();
	}

	/**
	 * Allocates the memory that will be used to hold the board cells.
	 * 
	 * @param value
	 *            - the new board size.
	 */
	private void setBoardSize(int value) {
		// Size 3 plays three in a row, and any other size plays five in a row; for example, 10
		// gives 5. The arrays are fresh, so callers rebuild the AIs and call layoutBoard.
		boardSize = value;

		if (boardSize == 3) {
			winCondition = 3;
		} else {
			winCondition = 5;
		}

		grid = new int[boardSize][boardSize];
		cellRects = new RectF[boardSize][boardSize];
		for (int x = 0; x < boardSize; x++) {
			for (int y = 0; y < boardSize; y++) {
				cellRects[x][y] = new RectF();
				grid[x][y] = 0;
			}
		}
	}

	/**
	 * This method needs to be called when the size of the window changes.
	 */
	private void layoutBoard() {
		// Returns only when neither dimension is positive.
		if (viewWidth <= 0 && viewHeight <= 0) {
			return;
		}
		float deltaWidth = viewWidth / boardSize;
		float deltaHeight = viewHeight / boardSize;
		for (int x = 0; x < boardSize; x++) {
			for (int y = 0; y < boardSize; y++) {
				// The first index is the row, so cell x,y spans column y horizontally and row x
				// vertically.
				cellRects[x][y].set(y * deltaWidth, x * deltaHeight, y * deltaWidth + (viewWidth / boardSize), x * deltaHeight
						+ (viewHeight / boardSize));
			}
		}
		final String msg;
		// The rematch prompt text differs on TV.
		if (runningOnTv) {
			msg = getResources().getString(R.string.online_game_rematch_question_tv);
		} else {
			msg = getResources().getString(R.string.online_game_rematch_question_automatch);
		}

		newGameMessage.setText(msg);
		newGameMessage.setBounds(0, viewHeight / 2 - newGameMessage.getIcon().getHeight() / 2, viewWidth, viewHeight / 2 + newGameMessage
				.getIcon().getHeight()
				/ 2);
		newGameMessage.buildLayout(Layout.Alignment.ALIGN_CENTER, 1, 0, false);

		// Both boxes use the new-game icon height for their bounds, so they occupy the same band
		// centred vertically.
		thinkingMessage.setBounds(0, viewHeight / 2 - newGameMessage.getIcon().getHeight() / 2, viewWidth, viewHeight / 2 + newGameMessage
				.getIcon().getHeight()
				/ 2);
		thinkingMessage.buildLayout(Layout.Alignment.ALIGN_CENTER, 1, 0, false);
	}

	/**
	 * Only modes other than MultyPlayer and Online with the O-first preference let the AI place an
	 * opening mark. This step does not set aiThinking or block input.
	 */
	private void maybeAiOpeningMove() {
		if (gameMode != GameMode.MultyPlayer && gameMode != GameMode.Online
				&& getWhoGoesFirst() == 2) {
			if (winCondition == 3) {
				threeByThreeAi.makeFirstMove();
			} else {
				gomokuAi.makeFirstMove();
			}
		}
	}

	/**
	 * Method used to obtain who goes first from shared preferences.
	 * 
	 * @return whoever has the next move, X or O.
	 */
	public int getWhoGoesFirst() {
		String val = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_who_goes_first", "1");
		// Any stored value other than "1" or "2" falls back to 1, so parseInt only ever sees those
		// two strings.
		if (!val.equals("1") && !val.equals("2")) {
			val = "1";
		}
		return Integer.parseInt(val);
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	/**
	 * Call this method to apply a remote move to the board.
	 * 
	 * @param gridSize
	 *            - the size of the grid, so we know if it's safe to apply the
	 *            move
	 * @param x
	 *            - coordinate for row
	 * @param y
	 *            - coordinate for column
	 * @param gameOver
	 *            - flag if the game has ended
	 */
	public void applyRemoteMove(int gridSize, int x, int y, boolean mineIsO, boolean gameOver) {
		// Ignores moves for another board size, coordinates at or above 127, out-of-range
		// coordinates, and cells holding the other mark. Repeating the same mark on the same cell
		// passes, so a repeated move leaves the board unchanged.
		if (gridSize != boardSize) {
			return;
		}
		if (x >= 127 || y >= 127) {
			return;
		}
		if (x < 0 || y < 0 || x >= boardSize || y >= boardSize) {
			return;
		}
		// The remote mark is the opposite of the local one. For example, with mineIsO true, a
		// remote move at (1,2) writes 1 there, sets nextIsO and reports turn 2.
		final int mark = (mineIsO) ? 1 : 2;
		if (grid[x][y] != 0 && grid[x][y] != mark) {
			return;
		}

		lastMove[0] = x;
		lastMove[1] = y;

		grid[x][y] = mark;
		nextIsO = mineIsO;
		if (!gameCompleted) {
			// The turn notice goes out only while the game is still running, before the remote
			// gameOver flag is applied.
			notificationListener.onTurnChanged((mineIsO) ? 2 : 1);
		}
		// A remote gameOver ends the game without the local win check. Otherwise Game decides, and
		// the result is reported through onRoundCompleted.
		gameCompleted = gameOver;
		if (!gameCompleted) {
			if (gameState.isGameWon(grid, winCondition)) {
				// game finished
				gameCompleted = true;
				notificationListener.onRoundCompleted(gameState.getWinningLine().getWinner(), true);
			} else {
				if (gameState.isBoardFull(grid)) {
					// game is a draw
					gameCompleted = true;
					notificationListener.onRoundCompleted(3, true);
				}
			}
		}
		layoutBoard();
		// Lays out the board again and blinks the remote cell recorded in lastMove.
		blinkRunnable.run();
		invalidate();
	}

	public void stopGame() {
		// Only marks the game as over. The next touch or D-pad center then asks the listener for a
		// new game.
		gameCompleted = true;
	}

	public void stopAutoMatch() {
		subGameMode = OpponentMode.AutoMatch;
		invalidate();
	}

	public void updateTurn() {
		// Blocks placement until reset() clears the flag.
		inputBlocked = true;
	}

	public void reset() {
		inputBlocked = false;
	}

	public int getGridSize() {
		return this.boardSize;
	}

}
