/*
 * Runs the tic-tac-toe screen and coordinates single-player, two-player and online play around one
 * board view. Game callbacks such as onMovePlayed, onGameEnded and onRoundCompleted update the
 * shared fields nextPlayer and gameCompleted. showGameResult then draws the outcome, writes
 * GameRecords and feeds the achievement and leaderboard checks. OnlineGameService is started once
 * in onCreate, bound in onStart, and detached and unbound in onStop, so its callbacks reach this
 * instance only while serviceBound is true. A second binding, to the in-app billing service, loads
 * the remove-ads price and existing purchases and removes the ad banner once the purchase is
 * owned. Plain values survive recreation through onSaveInstanceState and restoreState, while the
 * SavedState object with the pending sign-in action and dialog flags is handed to the next
 * instance through onRetainNonConfigurationInstance.
 */
package quanovex.biz.tictactoe;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import quanovex.biz.billing.BillingCallback;
import quanovex.biz.billing.ProductDetails;
import quanovex.biz.billing.ProductDetailsList;
import quanovex.biz.billing.PurchaseList;
import quanovex.biz.billing.PurchasesTask;
import quanovex.biz.billing.SkuDetailsTask;
import quanovex.biz.tictactoe.ai.AiPlayer;
import quanovex.biz.tictactoe.game.GameSettings.GameMode;
import quanovex.biz.tictactoe.game.GameSettings.OpponentMode;
import quanovex.biz.tictactoe.game.GameSettings.Theme;
import quanovex.biz.tictactoe.online.AchievementEntry;
import quanovex.biz.tictactoe.online.AchievementCondition;
import quanovex.biz.tictactoe.online.AchievementsManager;
import quanovex.biz.tictactoe.online.LeaderboardManager;
import quanovex.biz.tictactoe.online.OnlineCallbackHandler;
import quanovex.biz.tictactoe.online.OnlineGameListener;
import quanovex.biz.tictactoe.online.OnlineGameService;
import quanovex.biz.tictactoe.online.PackedState;
import quanovex.biz.tictactoe.online.PeerLeftNotifier;
import quanovex.biz.tictactoe.online.achievementcache.AchievementFlags;
import quanovex.biz.tictactoe.online.achievementcache.AchievementStore;
import quanovex.biz.tictactoe.online.achievementcache.ProgressRecord;
import quanovex.biz.vmsoftlib.ui.RatingBaseActivity;
import quanovex.biz.vmsoftlib.ui.RingerModeReceiver;
import quanovex.biz.vmsoftlib.ui.dialog.ConfirmDialog;
import quanovex.biz.vmsoftlib.ui.dialog.DialogCallback;
import quanovex.biz.vmsoftlib.ui.dialog.ListDialog;
import quanovex.biz.vmsoftlib.util.Utils;

/**
 * Tic-Tac-Toe Android game. Implements three types of
 * games (for one player, two players and online gaming).
 */
public class MainActivity extends RatingBaseActivity implements 
																	DialogInterface.OnCancelListener,
																	View.OnClickListener,
																	BillingCallback,
																	GameEventListener,
																	AchievementsManager.AchievementsListener,
																	OnlineGameListener,
																	LeaderboardManager.LeaderboardListener,
																	RingerModeReceiver.RingerModeListener {

	/** Holds the instance of the {@link SavedState} object, which represents the current state of the activity. */
	private SavedState savedState = null;
	
	// Views & controls...
	private View invitationPopup = null;
	private TextView invitePlayerName = null;
	private View pleaseWaitView = null;
	private View gamePlayView = null;
	private TicTacToeView board = null;
	
	private View twoPlayersModeView = null;
	private TextView playerXLabel = null;
	private TextView playerOLabel = null;
	
	private View onlineModeView = null;
	private TextView onlinePlayerXLabel = null;
	private TextView onlineVsLabel = null;
	private TextView onlinePlayerOLabel = null;
	private Animation blinkAnimation = null;
	
	private TextView endGameText = null;
	private TextView nextPlayerText = null;
	/**
	 * Mark of the player to move (1 or 2) while a game runs. After a game ends it holds the result
	 * code instead: onGameEnded stores gameResult and onOpponentLeft stores 4.
	 * bindModeRadioButtons and the online end callbacks pass it back to showGameResult to redraw
	 * the outcome after a recreation.
	 */
	private int nextPlayer = 0;
	/**
	 * Last known first player. onStart compares it with board.getWhoGoesFirst() to detect a change
	 * made in settings and restart the game.
	 */
	private int firstPlayer = 0;
	
	private RadioButton singlePlayerRadio = null;
	private RadioButton multiplayerRadio = null;
	private RadioButton onlineRadio = null;
	
	private ListDialog gameModeDialog = null;
	/**
	 * One instance serves gameModeDialog both as its item click listener and as its key listener,
	 * so list choices and the back key share the same savedState bookkeeping.
	 */
	private final GameDialogListener dialogListener = new GameDialogListener();
	
	// Game state holders...
	private GameMode gameMode = GameMode.SinglePlayer;
	private Theme theme = Theme.Sand;
	/**
	 * Zero until onCreate reads it from the board; onStart treats 0 as "not yet known" and skips
	 * the size-change check. The value keys GameRecords, the per-size achievements and the
	 * leaderboard submissions.
	 */
	private int boardSize = 0;
	private boolean gameCompleted = false;
	/**
	 * Set only by the turn timer's onFinish and cleared on every new game; while true, onGameEnded
	 * shows result 5 (timeout) instead of the board's result.
	 */
	private boolean timedOut = false;
	private boolean autoMatch = false; // looking for a random player
	/**
	 * When the online service reconnects with this flag set, onServiceConnected resets the room
	 * instead of just restoring the signed-in name.
	 */
	private boolean parameterChanged = false; // board size changed during an online session..
	private OnlineGameService onlineService = null;
	private OnlineCallbackHandler onlineListener = new OnlineCallbackHandler(this);
	private AchievementsManager achievementsManager = null;
	private AchievementCondition achievementCondition;
	/**
	 * Difficulty index last shown by showSinglePlayerMode, -1 before that. The hard and expert
	 * achievement checks compare it with 2 and 3, the indices that show the hard and expert icons.
	 */
	private int aiMode = -1;
	private LeaderboardManager leaderboardsManager = null;
	/**
	 * Zero until a score callback arrives; shareGame treats 0 and -1 as "no position known".
	 */
	private long leaderboardPosition;
	private String googleUserDisplayName;
	private String googleUserId;
	// Status flags...
	private boolean serviceBound = false;
	private MediaPlayerService mediaService = null;
	private boolean mediaServiceBound = false;
	private RingerModeReceiver ringerModeReceiver = null;
	private boolean soundEnabled = true;
	private boolean signedIn = false;
	/**
	 * Chooses which side this device plays in showOnlineMode: true makes the local player X (mark
	 * 1), false makes it O (mark 2).
	 */
	private boolean localPlayerFirst = false;

	// local player mark: 1 or 2
	private int thisPlayerMark = 0;
	// remote player mark: 1 or 2
	private int opponentMark = 0;
	// opponent display name...
	private String opponentName = null;
	/**
	 * Saved with the instance state so bindModeRadioButtons can re-show the popup after rotation;
	 * while true, the back key declines the invitation instead of leaving.
	 */
	private boolean invitationShown = false;
	private String inviterName = null;
	/**
	 * Board size carried by an invitation. startNewGame uses it once to override the preference
	 * and then clears it to 0.
	 */
	private int inviteBoardSize = 0;
	/**
	 * Thirty-second countdown shown in the versus label during auto-matched games; created in
	 * onCreate before any turn highlighting can start it.
	 */
	private CountDownTimer turnTimer = null;
	/**
	 * Mirrors the waiting screen's visibility: onPrepareOptionsMenu hides the menu items while it
	 * is true and onBackPressed treats back as cancelling the wait.
	 */
	private boolean pleaseWait = false;
	/** Set to true when the user presses back while the please wait screen is shown. **/
	private boolean signOutRequested = false;
	/**
	 * Null until the billing connection completes and again after an unexpected disconnect;
	 * onDestroy unbinds only when it is set.
	 */
	private IInAppBillingService billingService;
	private ServiceConnection billingConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
			billingService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			// Once bound, two async tasks run: SkuDetailsTask reports the product price through
			// onDetailsResult and PurchasesTask reports owned purchases through onPurchasesResult.
			billingService = IInAppBillingService.Stub.asInterface(service);
			
			try {
				
				ArrayList<String> skus = new ArrayList<String>(1);
				// The product id must match the one requested in buyNoAds, otherwise the price
				// shown and the item bought would differ.
				skus.add("tictactoe_remove_ads"); // one-off purchase in this case...
				new SkuDetailsTask(billingService,
						MainActivity.this,
						skus).execute();
				
				new PurchasesTask(billingService, MainActivity.this).execute();
			} catch (Exception e) {
				
				// A failure here is only printed; the purchase text stays hidden because
				// onDetailsResult is never called.
				e.printStackTrace();
			}
		}
	};
	private TextView inAppPurchaseText;
	private boolean noAdsPurchased;
	private AdView adView;
	/**
	 * Random token attached to each purchase request. onActivityResult accepts a purchase only
	 * when the returned developerPayload equals it, and it is kept in the instance state so the
	 * check still works if the activity is recreated while the purchase screen is open.
	 */
	private String devPayload = "";
	
    /**
     * Each new binding gives the service this activity, its listener role and the game view, so
     * service callbacks reach the current instance even after a rotation created a new one.
     */
    private ServiceConnection onlineServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            
            // Runs only when the service connection is lost unexpectedly; the onlineService
            // reference itself is kept.
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            
            OnlineGameService.OnlineGameBinder binder = (OnlineGameService.OnlineGameBinder)service;
            onlineService = binder.getService();
            serviceBound = true;
            // rebind listeners....
            onlineService.setListener(MainActivity.this);
            onlineService.setActivity(MainActivity.this);
            onlineService.setGameView(gamePlayView);
            
            // When the API client check passes on connect, the UI is brought back in line with an
            // already signed-in session.
            if (onlineService.getApiClient().i()) {
                
                // A board size changed during an online session makes the old room unusable, so it
                // is left and reset rather than resumed.
                if (parameterChanged) {
                	// board size changed on the fly
                    resetOnlineRoom();
                }
                else {
                    // user is already signed in
                    showSignedInName();
                }
            }
        }
    };
    
    /**
     * Tracks the sound-effect service; playSoundEffect plays only while mediaServiceBound is true.
     */
    private ServiceConnection mediaServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            
            mediaServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            
            MediaPlayerService.MediaPlayerBinder binder = (MediaPlayerService.MediaPlayerBinder)service;
            mediaService = binder.getService();
            mediaServiceBound = true;
        }
    };

	/**
	 * Registered as the cancel listener of the Google Play services error dialog opened in
	 * onResume, so dismissing that dialog closes the whole activity.
	 */
	@Override
    public void onCancel(DialogInterface dialog) {
    	
    	// Google Play services error dialog was cancelled..
    	finish();
    }
    
    /**
     * The order matters: views must be bound before the board is queried for its size and first
     * player, and the turn timer must exist before bindModeRadioButtons, which can start it
     * through onMovePlayed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);
        
        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        
        // Loads the AsyncTask class on the main thread.
        try {
        	
        	// Loading the class here runs its static initialisation on the main thread before the
        	// billing tasks use it; any failure is ignored.
        	Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        	// ignore
        }
        
        // A SavedState handed over by onRetainNonConfigurationInstance keeps the pending sign-in
        // action and dialog flags across a configuration change; otherwise defaults are used.
        Object savedObject = getLastNonConfigurationInstance();

        if (savedObject != null && savedObject instanceof SavedState) {
        	
            savedState = (SavedState)savedObject;
        }
        else {
        	
            savedState = new SavedState();
        }
        
        // The receiver reports ringer changes to onSilent, onVibrate and onNormal, which switch
        // soundEnabled; it is registered in onResume and unregistered in onPause.
        ringerModeReceiver = new RingerModeReceiver(this, this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	soundEnabled = preferences.getBoolean("pref_play_sound", true);
    	// for the whole activity...
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // build game mode selection dialog...
        gameModeDialog = new ListDialog(this,
        		R.string.online_game_mode_dialog_title,
				R.array.online_game_mode,
				dialogListener);
        // Dialog icon...
        gameModeDialog.setIcon(R.drawable.ic_play_games_badge_green);
        // Register OnKeyListener on the dialog...
        gameModeDialog.setOnKeyListener(dialogListener);
    	// Start OnlineGameService...
    	startOnlineService();
    	// Initialize views...
    	bindGameViews();
    	bindInvitationViews();
    	bindPleaseWaitView();
        
    	// These reads need the board view assigned by bindGameViews above.
    	boardSize = board.getBoardSize();
        nextPlayer = board.getWhoGoesFirst();
        firstPlayer = board.getWhoGoesFirst();
        
        // On recreation the bundle values replace the board defaults. A finished game is redrawn
        // through onGameEnded with nextPlayer holding the saved result and recordResult false, so
        // nothing is counted twice. Nothing is sent online here because the service is not bound
        // until onStart.
        if (savedInstanceState != null) {
        
        	restoreState(savedInstanceState);
        	
        	// In case of orientation changes...
        	if (gameCompleted) {
        	
        		onGameEnded(nextPlayer, false);
        	}
        }
        else {
        	
        	// Managers are created only on a fresh start; after recreation they come back
        	// deserialized from the bundle, and a null manager makes the achievement code skip its
        	// work.
        	achievementsManager = new AchievementsManager(this);
        	leaderboardsManager = new LeaderboardManager(this);
        	
        	if (gameMode == GameMode.Online) {
            	
        		// First move is always by the host
        		firstPlayer = 1;
        		nextPlayer = 1;
            }
        }
        
        createTurnTimer();
        // Registers the achievement ids only when the manager has none yet, so a restored manager
        // keeps its entries.
        registerAchievements();
        // Runs last so the radio buttons and status views reflect the restored mode, completion
        // flag and popups.
        bindModeRadioButtons();
        
        // Connect to the in-app billing service...
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // The billing intent needs an explicit package because implicit service intents cannot
            // be bound on newer Android versions.
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        
        // Enable ads...
        adView = (AdView)findViewById(R.id.adView);
        
        // On a fresh start this is false, so an ad loads; onPurchasesResult later removes the
        // banner if the purchase is owned.
        if (!noAdsPurchased) {
        	
        	AdRequest.Builder builder = new AdRequest.Builder();
            // Set testing devices for debugging
            AdRequest adRequest = builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            		.addTestDevice("86B109F9EC739DFB7567343E8B12ECA3")
            		.addTestDevice("3314BC9AB673CCB123097269946A6CBF")
            		.addTestDevice("B908A3AB657DCCB47313E9ECECFF9813")
            		.addTestDevice("6B2E2BCA054638615CF5168452A8DD0F")
            		.addTestDevice("A798AB29E8B0E59A251745C6C2AEB3AE")
            		.addTestDevice("19A5E3F650B15B78DC2DB01CC2A724B3")
            		.build();
        	adView.loadAd(adRequest);
        }
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public Object onRetainNonConfigurationInstance()  {
    	
      // The returned object reaches the next instance through getLastNonConfigurationInstance in
      // onCreate.
      return savedState;
    }
    
    @Override
	protected void onStart() {
		
		super.onStart();
		
		// Binding happens on every start because onStop unbinds; the connection callback then
		// re-attaches this activity to the service.
		bindOnlineService();
		bindMediaService();
		
		if (gameMode == GameMode.SinglePlayer && !gameCompleted) {
			
			showSinglePlayerMode(true);
		}
		
		int currentSize = board.getBoardSize();
		
		// Detects a board size changed in settings while this activity was stopped. For example
		// boardSize 3 with the board now reporting 6 calls setBoardSize(6), which restarts the
		// game.
		if (boardSize > 0 && boardSize != currentSize) {
			
			setBoardSize(currentSize);
		}
		
		int currentFirst = board.getWhoGoesFirst();
		
		// Online games are skipped because there the room decides who moves first.
		if (firstPlayer != currentFirst && gameMode != GameMode.Online) {
			
			setFirstPlayer(currentFirst);
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Default theme is #5...
		String themeHolder = prefs.getString("pref_theme", "5");
    	
    	Theme newTheme = Theme.values()[Integer.parseInt(themeHolder)];
    	
    	// Apply theme if necessary...
    	if (newTheme != theme) {
    		
    		board.applyTheme(newTheme, true);
    		theme = newTheme;
    	}
	}

	@Override
    protected void onResume() {
    	
    	super.onResume();
    	
    	if (adView != null) {
    		
    		adView.resume();
    	}
    	
    	// onPause dismisses the dialog without clearing dialogShown, so it comes back here after
    	// the pause.
    	if (savedState.dialogShown) {
			
        	gameModeDialog.show();
        }
    	
    	ringerModeReceiver.register();
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	// Re-read on every resume so a change made in settings takes effect without restarting.
    	soundEnabled = preferences.getBoolean("pref_play_sound", true);
    	GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
    	int errorCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
    	
    	// Google Play Services APK is not available...
    	if (errorCode != ConnectionResult.SUCCESS) {
    		
    		// Request code 1 and this activity as cancel listener tie the error dialog to onCancel
    		// and the requestCode 1 branch of onActivityResult, both of which finish the activity.
    		Dialog dialog = googleApiAvailability.getErrorDialog(this, errorCode, 1, this);
    		dialog.show();
    	}
    }
    
    @Override
	protected void onPause() {
		
		if (adView != null) {
			
			adView.pause();
		}
		
		super.onPause();
    	
    	// Dismissing here, before the window goes away, avoids leaking the dialog; its flag in
    	// savedState is left untouched on purpose so onResume shows it again.
    	if (gameModeDialog != null && gameModeDialog.isShowing()) {

    		gameModeDialog.dismiss();
    	}
    	
    	ringerModeReceiver.unregister();
	}

	@Override
    protected void onStop() {
    	
    	super.onStop();

    	// Passing false keeps the room and leaves the service running; only its link to this
    	// activity is dropped.
    	disconnectOnlineService(false);
    	unbindMediaService();
    }
	
	@Override
	protected void onDestroy() {
		
		if (adView != null) {
			
			adView.destroy();
		}
		
		super.onDestroy();
		
		// Unbinds only after a successful connection, since billingService is null otherwise.
		if (billingService != null) {
			
			unbindService(billingConnection);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
    	
		super.onActivityResult(requestCode, responseCode, intent);

		// Checked before any request code, so this result is handled the same way whichever screen
		// returned it: waiting screen closed, single-player mode selected, name cleared, and
		// parameterChanged set so the next reconnection resets the room.
		if (responseCode == 10001) {
    		
			// Signed out from the Play Games UI...
    		hideWaitingScreen();
    		Utils.showToast(this, getResources().getString(R.string.sign_out_action_toast), false);
    		selectSinglePlayerMode();
    		clearSignedInName();
    		parameterChanged = true;
    	}
		else if (requestCode == 1 && responseCode == Activity.RESULT_CANCELED) {
            
			// Google Play services error dialog was cancelled...
            finish();
        }
		else {
			
			// 2017 is the request code used by buyNoAds for the purchase screen.
			if (requestCode == 2017) {
				
				int resultCode = intent.getIntExtra("RESPONSE_CODE", 0);
				
				// Purchase cancelled by the user...
				if (resultCode == 1) {
					
					// Every early return in this block also skips the forwarding to the online
					// service below.
					return;
				}
				
				String jsonPurchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
				
				if (responseCode == Activity.RESULT_OK) {
					
					// Extract the developer-specified-payload member from the purchased Json...
					try {
						
						if (jsonPurchaseData == null) {
							
							Utils.showToast(this, getResources().getString(R.string.main_activity_in_app_purchase_dev_payload_error), false);
							return;
						}
						
						JSONObject data = new JSONObject(jsonPurchaseData);
						String payload = data.optString("developerPayload", "");
						
						// The purchase is accepted only if the payload is non-empty and equals
						// devPayload from this session's buyNoAds call. For example a restored
						// devPayload of "abc" with a returned payload of "abc" passes, while a
						// missing developerPayload becomes "" and is rejected.
						if (payload.length() == 0 || devPayload == null || !devPayload.equals(payload)) {
							
							Utils.showToast(this, getResources().getString(R.string.main_activity_in_app_purchase_dev_payload_error), false);
							return;
						} 
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.showToast(this, getResources().getString(R.string.main_activity_in_app_purchase_dev_payload_error), false);
						return;
					}
					
					removeAdView();
					
					// The flag is both kept in memory for the stats screen and written to the
					// default preferences.
					noAdsPurchased = true;
					// Save ads purchased flag....
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
					editor.putBoolean("pref_no_ads_purchased", noAdsPurchased);
					editor.apply();
					
					Utils.showToast(this, getResources().getString(R.string.main_activity_in_app_purchase_status_ok, getResources().getString(R.string.app_name)), false);
				}
			}
			
			// if connected to online service...
			if (serviceBound) {
	    	
				// Every other result, including the invitation, inbox, achievements and
				// leaderboards screens, is handed to the service with the extra argument 0.
				onlineService.handleActivityResult(requestCode, responseCode, intent, 0);
			}
		}
	}
    
	@Override
	public void onDetailsResult(ProductDetailsList products) {
		
		// Only the first entry is used because a single product id was requested.
		if (products.size() > 0) {
			
			ProductDetails details = products.get(0);
			
			if (details != null) {
				
				inAppPurchaseText.setText(getResources().getString(R.string.main_activity_in_app_purchase, details.getPrice()));
				inAppPurchaseText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onPurchasesResult(PurchaseList purchases) {
		
		// Any non-empty purchase list is taken as ownership of the remove-ads product.
		if (purchases != null && purchases.size() > 0) {
			
			removeAdView();
			
			noAdsPurchased = true;
			// Save ads purchased flag....
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putBoolean("pref_no_ads_purchased", noAdsPurchased);
			editor.apply();
		}
	}
	
	/**
	 * Buy no ads product! 
	 */
	private void buyNoAds() {
		
		// Set user defined string and add to every purchase request...
		devPayload = Utils.md5(Utils.md5(String.valueOf(new SecureRandom().nextLong())));
		
		try {
			
			// The first argument is the in-app billing API version 3; the response bundle carries
			// RESPONSE_CODE and, on success, the BUY_INTENT pending intent.
			Bundle buyIntentBundle = billingService.getBuyIntent(3,
					getPackageName(),
					"tictactoe_remove_ads",
					"inapp",
					devPayload);
			
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			
			// Zero is the billing success response; any other code ends the attempt silently.
			if (responseCode == 0) {
				
				PendingIntent purchaseIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				
				if (purchaseIntent != null) {
					
					// Launches the store's purchase screen with request code 2017, whose result
					// returns to onActivityResult.
					startIntentSenderForResult(purchaseIntent.getIntentSender(),
							2017,
							new Intent(),
							0,
							0,
							0);
				}
			}
			
		} catch (RemoteException | IntentSender.SendIntentException e) {
			
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onSaveInstanceState (Bundle outState) {
    	
        super.onSaveInstanceState(outState);
        
        // Each key here must match the one read back in restoreState; enum values are stored as
        // ordinals and the managers as Serializable objects.
        outState.putInt("nextPlayer", nextPlayer);
        outState.putInt("quanovex.biz.tictactoe.whogoesfirst", firstPlayer);
        outState.putInt("gameMode", gameMode.ordinal());
        outState.putBoolean("gameCompletedFlag", gameCompleted);
        outState.putInt("boardSize", boardSize);
        outState.putInt("state_theme", theme.ordinal());
        // Online parameters...
        outState.putBoolean("quanovex.biz.tictactoe.online.this.player.first", localPlayerFirst);
        outState.putString("quanovex.biz.tictactoe.online.opponent", opponentName);
        outState.putBoolean("quanovex.biz.tictactoe.online.inv.shown", invitationShown);
        outState.putString("quanovex.biz.tictactoe.online.inv.name", inviterName);
        outState.putInt("quanovex.biz.tictactoe.online.inv.boardsize", inviteBoardSize);
        outState.putBoolean("quanovex.biz.tictactoe.online.timeout", timedOut);
        outState.putBoolean("quanovex.biz.tictactoe.online.automatch", autoMatch);
        outState.putInt("quanovex.biz.tictactoe.online.this_player_mark", thisPlayerMark);
        outState.putInt("quanovex.biz.tictactoe.online.opponent_mark", opponentMark);
        outState.putBoolean("quanovex.biz.tictactoe.online.please_wait", pleaseWait);
        outState.putBoolean("quanovex.biz.tictactoe.online.is_signed_in", signedIn);
        outState.putSerializable("quanovex.biz.tictactoe.online.achievements_manager", achievementsManager);
        outState.putSerializable("quanovex.biz.tictactoe.online.leaderboards_manager", leaderboardsManager);
        outState.putSerializable("quanovex.biz.tictactoe.online.achievements_condition", achievementCondition);
        outState.putBoolean("quanovex.biz.tictactoe.online.parameter_changed", parameterChanged);
        outState.putBoolean("quanovex.biz.tictactoe.play_sound", soundEnabled);
        outState.putString("quanovex.biz.tictactoe.google.user.display.name", googleUserDisplayName);
        outState.putString("quanovex.biz.tictactoe.google.user.id", googleUserId);
        outState.putLong("quanovex.biz.tictactoe.curr.leaderboard.pos", leaderboardPosition);
        outState.putInt("quanovex.biz.tictactoe.curr.ai.mode", aiMode);
        
        outState.putBoolean("quanovex.biz.tictactoe.noads", noAdsPurchased);
        outState.putString("quanovex.biz.tictactoe.noads.dev.payload", devPayload);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);        
        // Sign-out is enabled only while signed in, and the other actions are hidden while the
        // waiting screen is up; showWaitingScreen and hideWaitingScreen call invalidateOptionsMenu
        // so this runs again.
        MenuItem signInItem = menu.findItem(R.id.action_sign_out);

        if (signInItem != null) {
        	
            signInItem.setEnabled(signedIn);
        }
        
        setMenuItemsEnabled(menu, !pleaseWait);
        return true;
    }

	@Override
	public void onBackPressed() {
		
		// Back while waiting cancels the matchmaking: signOutRequested is set for the service to
		// read through consumeSignOutRequest, the wait is cancelled and the room reset before
		// falling back to single-player mode.
		if (pleaseWait) {
    		
			signOutRequested = true;
    		hideWaitingScreen();
    		
    		if (serviceBound && onlineService != null) {
    			
    			onlineService.cancelWaiting();
        		resetOnlineRoom();
    		}
    		
    		selectSinglePlayerMode();
    	}
		else if (invitationShown) {
			
			// Back while an invitation is shown declines it, the same steps as the decline button;
			// without a bound service the key is ignored.
			if (serviceBound) {
				
				invitationShown = false;
				inviteBoardSize = 0; // Invitation X size...Same as in hideInvitation()
				onlineService.declineInvitation();
				hideInvitation();
			}
		}
		else {
			
			// A final back press leaves the room, unbinds and stops the online service before the
			// activity finishes.
			stopOnlineServices();
			super.onBackPressed();
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
        switch (item.getItemId()) {
        
            case R.id.action_new_game:
            	
            	refreshGameMode();
                return true;
                
            case R.id.action_settings:
            	
            	openSettings();
                return true;
                
            case R.id.action_sign_out:

            	confirmSignOut();
                return true;
                
            case R.id.action_game_stats:

            	showGameStats();
                return true;
                
            case R.id.action_achievements:

            	showAchievements();
                return true;
                
            case R.id.action_leaderboards:

            	showLeaderboards();
                return true;

            case R.id.action_social_share:

            	shareGame();
                return true;

            case R.id.action_about:

            	openAbout();
                return true;
                
            // The home button is enabled only by showSignedInName, so tapping it asks to sign out
            // and is then passed to the default handling.
            case android.R.id.home:

            	confirmSignOut();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.buttonAcceptInvite:
				
				// Accepting an invitation is a friend game, so autoMatch is cleared and the turn
				// timer will not be used.
				if (serviceBound) {
					
					autoMatch = false;
					invitationShown = false;
					selectOnlineMode();
					onlineService.acceptPendingInvitation();
					showWaitingScreen();
				}
				
				break;
			
			case R.id.buttonDeclineInvite:
				
				if (serviceBound) {
					
					invitationShown = false;
					inviteBoardSize = 0; // Invitation X size...Same as in hideInvitation()
					onlineService.declineInvitation();
					hideInvitation();
				}
				
				break;
				
			// The versus label is clickable only on the opponent's turn in a friend game, where it
			// becomes the poke link.
			case R.id.textViewOnlineVs:

				if (serviceBound) {
						
					onlineService.pokeOpponent();
				}

				break;
			case R.id.textViewInAppPurchase:
				
				buyNoAds();
				
				break;
				
			case R.id.buttonViewStats:
				
				showGameStats();
				
				break;
				
			default:
				
				break;
		}
	}
	
	// CALLBACK
	@Override
	public void onGameEnded(int gameResult, boolean recordResult) {
		
		// The game is marked finished first so later callbacks and saved state see it as
		// completed.
		gameCompleted = true;
		nextPlayer = gameResult;
		
		// A game stopped by the turn timer shows the timeout result 5 whatever result the board
		// reported.
		if (timedOut) {
			
			showGameResult(true, gameMode, 5, false);
		}
		else {
			
			showGameResult(true, gameMode, gameResult, recordResult);
		}
		
		if (turnTimer != null) {
			
			turnTimer.cancel();
		}
		
		// In online mode the final state is sent so the opponent's board also shows the end of the
		// game.
		if (serviceBound) {
			
			if (gameMode == GameMode.Online) {
				
				onlineService.sendGameState();
			}
		}
	}

	// CALLBACK
	@Override
	public void onMovePlayed(int nextPlayer, boolean vibrate, boolean newGame) {

		this.nextPlayer = nextPlayer;
		
		if (vibrate) {
			
			vibrateDevice();
		}
		
		// In two-player mode the X/O labels show whose turn it is; in the other modes the online
		// highlighting runs, and it does nothing while the online view is hidden.
		if (gameMode == GameMode.MultyPlayer) {
			
			highlightMultiplayerTurn(this.nextPlayer);
		}
		else {
			
			if (newGame) {
				
				highlightFirstTurn();
			}
			else {
				
				this.highlightOnlineTurn(this.nextPlayer);
			}
		}
		
		if (serviceBound) {
			
			if (gameMode == GameMode.Online) {
				
				// For online games a new game is started by resetting the board only on the device
				// that moves first; every other move is sent to the opponent.
				board.updateTurn();
				
				if (newGame) {
					
					if (onlineService.isThisPlayerFirst()) {
						
						board.reset();
					}
				}
				else {
					
					onlineService.sendGameState();
				}
			}
		}
	}

	// CALLBACK
	@Override
	public void onTurnChanged(int nextPlayer) {
		
		// Called when the turn changes without a local move, so only the online highlighting is
		// refreshed.
		this.nextPlayer = nextPlayer;
		highlightOnlineTurn(this.nextPlayer);
	}

	// CALLBACK
	// Generic game completion
	@Override
	public void onRoundCompleted(int winnerPlayer, boolean recordResult) {
		
		// Same end handling as onGameEnded but without the timeout override and without sending
		// the state online.
		gameCompleted = true;
		nextPlayer = winnerPlayer;
		
		if (turnTimer != null) {
			
			turnTimer.cancel();
		}
		
		showGameResult(true, gameMode, winnerPlayer, recordResult);
	}
    
	// CALLBACK
	@Override
	public void onGameModeSelected(GameMode gameMode, OpponentMode mode) {
    	
    	if (gameMode == GameMode.Online) {
    		
    		// Requires a bound service and a passing API client check; otherwise the selection is
    		// ignored.
    		if (serviceBound && onlineService.getApiClient().i()) {
        		
        		if (mode == OpponentMode.AutoMatch) {
        			
        			onlineService.startQuickMatch();
        		}
        		else if (mode == OpponentMode.WithFriends){
        			
        			// For the moment the maximum number of opponents is one...
        			final int MINIMUM_OPPONENTS_NUMBER = 1;
        			final int MAXIMUM_OPPONENTS_NUMBER = 1;
        			
        			Intent intent = Games.m.a(onlineService.getApiClient(),
        					MINIMUM_OPPONENTS_NUMBER,
        					MAXIMUM_OPPONENTS_NUMBER);
        			showWaitingScreen();
        			startActivityForResult(intent, 10000);
        		}
        	}
    	}
    	else {
    		
    		// Start new game...
    		refreshGameMode();
    	}
    }
	
	/**
	 * Leaving online mode first leaves and resets the room. The "already in this mode" return
	 * applies only from Honeycomb on; on older versions a tap on the current mode restarts the
	 * game through refreshGameMode.
	 */
	public void onGameModeRadioButtonClick(View v) {
	
		switch (v.getId()) {
		
			  case R.id.radioButtonSinglePlayer:
				  
				  if (gameMode == GameMode.Online) {
					  
					  resetOnlineRoom();
				  }
				  
				  if (gameMode == GameMode.SinglePlayer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					  
					  return; // already in this mode...
				  }
				  
				  gameMode = GameMode.SinglePlayer;
				  savedState.savedGameMode = gameMode;
				  showSinglePlayerMode(true);
				  showMultiplayerMode(false);
				  showOnlineMode(false);
				  break;
				  
			  case R.id.radioButtonMultiplayer:

				  if (gameMode == GameMode.Online) {
					  
					  resetOnlineRoom();
				  }
				  
				  if (gameMode == GameMode.MultyPlayer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					  
					  return; // already in this mode...
				  }
				  
				  gameMode = GameMode.MultyPlayer;
				  savedState.savedGameMode = gameMode;
				  showMultiplayerMode(true);
				  showSinglePlayerMode(false);
				  showOnlineMode(false);
				  break;
				  
			  case R.id.radioButtonOnline:
				  
				  if (gameMode == GameMode.Online && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					  
					  return; // already in this mode...
				  }
				  
				  // Only the mode is set here; refreshGameMode then either shows the online dialog
				  // or starts a sign-in with a pending action.
				  gameMode = GameMode.Online;
				  break;
				  
			  default:
				  break;
		  }
		
		refreshGameMode();
	}
	
	@Override
	public void onSignedOut() {
		
		// Re-enables the online choice that requestPendingAction disabled while connecting, then
		// keeps whichever offline mode the board is in.
		onlineRadio.setEnabled(true);
		signedIn = false;
		parameterChanged = false;
		
		if (board.getGameMode() == GameMode.SinglePlayer) {
			
			selectSinglePlayerMode();
		}
		else if (board.getGameMode() == GameMode.MultyPlayer) {
		
			selectMultiplayerMode();
		}
	}
	
	@Override
	public void onSignedIn() {
		
		// Runs when the connection succeeds and re-enables the online choice disabled in
		// requestPendingAction.
		onlineRadio.setEnabled(true);
		signedIn = true;
		parameterChanged = false;

		// Set appropriate action bar...
		Person mPlusAccount = Plus.f.a(onlineService.getApiClient());
		
		// Nothing below runs if no person object is returned, so the name, achievements, scores
		// and pending actions all depend on it.
		if (mPlusAccount != null) {
    		googleUserDisplayName = mPlusAccount.f();
    		googleUserId = mPlusAccount.g();
    		showSignedInName();
    		
    		// A fresh condition object is created on each sign-in and becomes the counter source
    		// for checkAchievements.
    		achievementCondition = new AchievementCondition();
    		
    		if (achievementsManager != null) {
    			
    			achievementsManager.load(onlineService.getApiClient(), googleUserId);
    		}
    		
    		if (leaderboardsManager != null) {
    			
    			leaderboardsManager.loadAllScores(onlineService.getApiClient(), this);
    		}
    		
    		// Process invitation here!!!
    		if (onlineService.getPendingInvitation() != null) {
    			
    			showWaitingScreen();
    			selectOnlineMode();
    			Invitation inv = onlineService.getPendingInvitation();
    			// The invitation's board size is stored so startNewGame uses it when the remote
    			// game starts.
    			inviteBoardSize = inv.i();
    			onlineService.acceptInvitation(inv.e());
    		}
    		// Otherwise perform the pending action, if any...
    		else if (savedState.hasPendingAction) {
    			
    			switch (savedState.pendingAction) {
				case ONLINE_GAME:
					
					showOnlineGameBoard();
					break;

				case ACHIEVEMENTS:
					
					showAchievements();
					break;
					
				case LEADERBOARDS:
					
					showLeaderboards();
					break;

				default:
					break;
				}
    			
    			// Cleared after the action runs so a later sign-in does not repeat it.
    			savedState.hasPendingAction = false;
    		}
    	}
	}
	
	private void refreshGameMode() {
		
		// Online mode does not reset the board here; the game starts only when the remote game
		// begins.
		if (gameMode == GameMode.Online) {
			
			startOnlineGame();
		}
		else if (gameMode == GameMode.MultyPlayer) {
			
			showGameResult(false, gameMode, 0, false);
			showSinglePlayerMode(false);
			showOnlineMode(false);
			showMultiplayerMode(true);
			
			startNewGame();
		}
		else if (gameMode == GameMode.SinglePlayer) {
			
			showGameResult(false, gameMode, 0, false);
			showMultiplayerMode(false);
			showOnlineMode(false);
			showSinglePlayerMode(true);
			
			startNewGame();
		}
	}
	
	/**
	 * Routine for starting new game
	 */
	private void startNewGame() {
		
		// The preference holds the size as a string, defaulting to "3". An invitation size that
		// differs from it wins once. For example preference 6 and invitation 3 gives size 3, sets
		// boardSize to 3 and clears inviteBoardSize.
		String value = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_game_board_size", "3");
    	int size = Integer.parseInt(value);
    	
    	int invitationSize = inviteBoardSize;
    	
    	if (invitationSize > 0 && invitationSize != size) {
    		
    		size = invitationSize;
    		boardSize = size;
    		inviteBoardSize = 0; // in order to avoid overriding later by the preference...
    	}
    	
    	// The completion and timeout flags are cleared before the board restarts so callbacks from
    	// the new game are not treated as finished.
    	gameCompleted = false;
    	timedOut = false;
    	
    	board.reset();
    	// The opponent type is derived from the current mode, difficulty preference and autoMatch
    	// at the moment the game starts.
    	board.startGame(gameMode, getOpponentType(), size);
    	
    	if (gameMode == GameMode.SinglePlayer) {
    		
    		showSinglePlayerMode(true);
    	}
	}
	
	/**
	 * Method for starting online game
	 */
	private void startOnlineGame() {

		// Nothing happens until the online service is bound.
		if (serviceBound) {
		
			// Not connected: save the action and connect first
			if (!onlineService.isConnected()) {
				
				requestPendingAction(PendingAction.ONLINE_GAME);
			}
			else {
				
				showOnlineGameBoard();
			}
		}
	}
	
	/**
	 * Saves a pending action and tries to connect to Google Play Games.
	 */
	private void requestPendingAction(PendingAction action) {
		
		// The action is saved only when Play services are usable; otherwise checkPlayServices has
		// already shown an error dialog.
		if (checkPlayServices()) {
			
			savedState.pendingAction = action;
			savedState.hasPendingAction = true;
			onlineService.connect(this);
			// The online choice stays disabled until onSignedIn or onSignedOut re-enables it,
			// which prevents a second connection attempt.
			onlineRadio.setEnabled(false);
		}
	}
	
    /**
     * Initializes basic UI views...
     */
	private void bindGameViews() {
		
		singlePlayerRadio = (RadioButton)findViewById(R.id.radioButtonSinglePlayer);
		multiplayerRadio = (RadioButton)findViewById(R.id.radioButtonMultiplayer);
		onlineRadio = (RadioButton)findViewById(R.id.radioButtonOnline);
		
		// Fades from invisible to fully visible over 50 ms after a 20 ms delay, then plays once in
		// reverse, giving a short flash on the label of the player to move.
		blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
		blinkAnimation.setDuration(50);
		blinkAnimation.setStartOffset(20);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		blinkAnimation.setRepeatCount(1);
		
		gamePlayView = findViewById(R.id.LinearLayoutGamePlay);
		board = (TicTacToeView)findViewById(R.id.TicTacToeView1);
		
		Button statsButton = (Button)findViewById(R.id.buttonViewStats);
		
		if (statsButton != null) {
			
			statsButton.setOnClickListener(this);
		}
		
		nextPlayerText = (TextView)findViewById(R.id.textViewNext);
		
		// Mode-specific views
		// Two Players Mode
		twoPlayersModeView = findViewById(R.id.LinearLayout2PlayersMode);
		playerXLabel = (TextView)findViewById(R.id.textViewPlayerX);
		playerOLabel = (TextView)findViewById(R.id.textViewPlayerO);
		
		// Online mode
		onlineModeView = findViewById(R.id.LinearLayoutOnlineMode);
		onlinePlayerXLabel = (TextView)findViewById(R.id.textViewOnlinePlayerX);
		onlineVsLabel = (TextView)findViewById(R.id.textViewOnlineVs);
		onlinePlayerOLabel = (TextView)findViewById(R.id.textViewOnlinePlayerO);
		
		endGameText = (TextView)findViewById(R.id.textViewEndGame);
		
		inAppPurchaseText = (TextView)findViewById(R.id.textViewInAppPurchase);
		// Stays hidden until onDetailsResult has a price to show.
		inAppPurchaseText.setVisibility(View.GONE);
	}
	
    /**
     * Initializes invitation views...
     */
    private void bindInvitationViews() {
    	
    	invitationPopup = findViewById(R.id.LinearLayoutInvitationPopup);
    	invitePlayerName = (TextView)findViewById(R.id.textViewPlayerName);
    	Button button = (Button)findViewById(R.id.buttonAcceptInvite);
    	// Both invitation buttons go to onClick, which tells them apart by view id.
    	button.setOnClickListener(this);
    	button = (Button)findViewById(R.id.buttonDeclineInvite);
    	button.setOnClickListener(this);
    }
    
    private void bindPleaseWaitView() {
    	
    	pleaseWaitView = findViewById(R.id.LinearLayoutPleaseWait);
    }
    
    /**
     * Synchronizes the game mode radio buttons with the current game mode
     * (if the activity is re-created for instance on orientation change) and refreshes the game status...
     */
    private void bindModeRadioButtons() {
    	
        // Restores the status area after a recreation from gameMode, gameCompleted and the
        // savedState flags, then re-shows any invitation popup or waiting screen.
        switch (gameMode) {
        
			case SinglePlayer:
				
				singlePlayerRadio.setChecked(true);
				
				if (!gameCompleted) {
					
					showSinglePlayerMode(true);
					showMultiplayerMode(false);
					showOnlineMode(false);
					showGameResult(false, gameMode, 0, false);
				}
				
				break;
				
			case MultyPlayer:
				
				multiplayerRadio.setChecked(true);
				
				if (!gameCompleted) {
	
					showMultiplayerMode(true);
					showSinglePlayerMode(false);
					showOnlineMode(false);
					showGameResult(false, gameMode, 0, false);
					// Trigger for the player turn display:
					onMovePlayed(nextPlayer, false, false);
				}
				
				break;
				
			case Online:
				
				onlineRadio.setChecked(true);
				
				// In online mode the status depends on what was open. A live online game shows the
				// online status. An open mode dialog or a pending sign-in restores the offline
				// mode saved before going online. For example, rotating while the dialog is open
				// from single-player mode shows the single-player status while onResume re-opens
				// the dialog.
				if (!gameCompleted && !savedState.dialogShown && !savedState.hasPendingAction) {
					
					showOnlineMode(true);
					showSinglePlayerMode(false);
					showMultiplayerMode(false);
					showGameResult(false, gameMode, 0, false);
					// Trigger for the player turn display:
					onMovePlayed(nextPlayer, false, false);
				}
				// Game is not completed, online game dialog was shown
				// and no menu action was pending...
				else if (!gameCompleted && savedState.dialogShown && !savedState.hasPendingAction) {
				
					// Restore last used mode...
					switch (savedState.savedGameMode) {
					
						case SinglePlayer:
							
							showSinglePlayerMode(true);
							showMultiplayerMode(false);
							showOnlineMode(false);
							showGameResult(false, gameMode, 0, false);
							break;
							
						case MultyPlayer:
							
							showMultiplayerMode(true);
							showSinglePlayerMode(false);
							showOnlineMode(false);
							showGameResult(false, gameMode, 0, false);
							// Trigger for the player turn display:
							highlightMultiplayerTurn(nextPlayer);
							break;
							
						default:
							break;
					}
				}
				else if (gameCompleted && savedState.dialogShown && savedState.savedGameMode != GameMode.Online) {
					
					showGameResult(true, savedState.savedGameMode, nextPlayer, false);
				}
				else if (savedState.hasPendingAction && gameCompleted && savedState.savedGameMode != GameMode.Online) {
					
					showGameResult(true, savedState.savedGameMode, nextPlayer, false);
				}
				else if (savedState.hasPendingAction && savedState.savedGameMode != GameMode.Online) {

					// Restore last used mode...
					switch (savedState.savedGameMode) {
					
						case SinglePlayer:
							
							showSinglePlayerMode(true);
							showMultiplayerMode(false);
							showOnlineMode(false);
							showGameResult(false, gameMode, 0, false);
							break;
							
						case MultyPlayer:
							
							showMultiplayerMode(true);
							showSinglePlayerMode(false);
							showOnlineMode(false);
							showGameResult(false, gameMode, 0, false);
							// Trigger for the player turn display:
							highlightMultiplayerTurn(nextPlayer);
							break;
							
						default:
							break;
					}
				}
				
				break;
				
			default:
				break;
		}
        
        // The invitation popup takes priority over the waiting screen because both replace the
        // game view.
        if (invitationShown) {
        	
        	showInvitationPopup(true);
        }
        else if (pleaseWait) {
        	
        	showWaitingScreen();
        }
    }
    
    private void registerAchievements() {
    	
    	// Registration happens only once per manager, so a restored manager keeps its progress.
    	if (achievementsManager != null && ! achievementsManager.hasAchievements()) {
    		
    		Resources res = getResources();
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_first_game));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_moving_on));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_advanced_player));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_professional_player));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_first_online_game));
    		
    		// Achievements with stored progress data...
    		achievementsManager.addAchievementWithData(res.getString(R.string.achievement_id_did_it_all), new AchievementFlags());
    		achievementsManager.addAchievementWithData(res.getString(R.string.achievement_id_master), new ProgressRecord());
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_invite_friend));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_share));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_not_hard_3x3));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_not_hard_6x6));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_not_hard_8x8));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_not_hard_10x10));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_expert_3x3));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_expert_6x6));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_expert_8x8));
    		achievementsManager.addAchievement(res.getString(R.string.achievement_id_expert_10x10));
    	}
    }
    
	// CALLBACK
	@Override
	public void onUserIdReceived(String userId) {
		
		// Once the user id is known, stored achievement data for that id is loaded, or created for
		// a first-time user.
		googleUserId = userId;
		saveAchievements();
	}

	// Helpers...
	private void checkAchievements(int resultCode, GameMode mode) {
		
		// Runs only while connected and with a manager; callers also make sure
		// achievementCondition is not null.
		if (serviceBound && onlineService.getApiClient().i() && achievementsManager != null) {
					
			// The games-played count drives staged achievements. For example the first game
			// unlocks one and increments the three staged ones, while the 11th game increments
			// only the 30- and 70-game stages.
			if (achievementCondition.getGamesPlayed() == 1) {

				achievementsManager.unlock(this, getResources().getString(R.string.achievement_id_first_game), onlineService.getApiClient());
			}

			if (achievementCondition.getGamesPlayed() <= 10) {

				achievementsManager.increment(this, getResources().getString(R.string.achievement_id_moving_on), onlineService.getApiClient(), 1);
			}

			if (achievementCondition.getGamesPlayed() <= 30) {

				achievementsManager.increment(this, getResources().getString(R.string.achievement_id_advanced_player), onlineService.getApiClient(), 1);
			}

			if (achievementCondition.getGamesPlayed() <= 70) {

				achievementsManager.increment(this, getResources().getString(R.string.achievement_id_professional_player), onlineService.getApiClient(), 1);
			}

			if (gameMode == GameMode.Online) {
				
				achievementsManager.unlock(this, getResources().getString(R.string.achievement_id_first_online_game), onlineService.getApiClient());
			}
			
			checkDidItAllAchievement();
			checkMasterAchievement();
			checkNotHard3x3Achievement(resultCode, mode);
			checkNotHard6x6Achievement(resultCode, mode);
			checkNotHard8x8Achievement(resultCode, mode);
			checkNotHard10x10Achievement(resultCode, mode);
			checkExpert3x3Achievement(resultCode, mode);
			checkExpert6x6Achievement(resultCode, mode);
			checkExpert8x8Achievement(resultCode, mode);
			checkExpert10x10Achievement(resultCode, mode);
		}
	}
	
	/**
	 * Adds one step the first time each board size is played, detected when the per-size game
	 * count equals 1 and the stored flag is still false. For example the first 6x6 game sets
	 * played6x6, increments once and saves the flags under the user id.
	 */
	private void checkDidItAllAchievement() {
		
		String achievementName = getResources().getString(R.string.achievement_id_did_it_all);
		AchievementEntry entry = achievementsManager.getAchievement(achievementName);
		
		if (entry != null) {
			
			AchievementFlags flags = (AchievementFlags)entry.getData();
			
			if (flags != null) {
				
				boolean played3x3 = flags.isPlayed3x3();
				boolean played6x6 = flags.isPlayed6x6();
				boolean played8x8 = flags.isPlayed8x8();
				boolean played10x10 = flags.isPlayed10x10();
				boolean updated = false;
				
				if (!played3x3 && achievementCondition.getGames3x3() == 1) {
					
					achievementsManager.increment(this, getResources().getString(R.string.achievement_id_did_it_all), onlineService.getApiClient(), 1);
					flags.setPlayed3x3(true);
					updated = true;
				}
				
				if (!played6x6 && achievementCondition.getGames6x6() == 1) {
					
					achievementsManager.increment(this, getResources().getString(R.string.achievement_id_did_it_all), onlineService.getApiClient(), 1);
					flags.setPlayed6x6(true);
					updated = true;
				}
				
				if (!played8x8 && achievementCondition.getGames8x8() == 1) {
					
					achievementsManager.increment(this, getResources().getString(R.string.achievement_id_did_it_all), onlineService.getApiClient(), 1);
					flags.setPlayed8x8(true);
					updated = true;
				}
				
				if (!played10x10 && achievementCondition.getGames10x10() == 1) {
					
					achievementsManager.increment(this, getResources().getString(R.string.achievement_id_did_it_all), onlineService.getApiClient(), 1);
					flags.setPlayed10x10(true);
					updated = true;
				}
				
				if (updated) {
					
					new AchievementStore(this).saveAchievementData(googleUserId, achievementName, flags);
				}
			}
		}
	}
	
	/**
	 * Counts games for the current board size only, through an else-if chain so at most one size
	 * is updated per game. Each size has a cap: 10 for 3x3 and 6x6, 6 for 8x8, 5 for 10x10.
	 */
	private void checkMasterAchievement() {
		
		String achievementName = getResources().getString(R.string.achievement_id_master);
		AchievementEntry entry = achievementsManager.getAchievement(achievementName);
		
		if (entry != null) {
			
			ProgressRecord record = (ProgressRecord)entry.getData();
			
			if (record != null) {
				
				boolean complete3x3 = record.isComplete3x3();
				int count3x3 = record.getCount3x3();
				int games3x3 = achievementCondition.getGames3x3();
				boolean complete6x6 = record.isComplete6x6();
				int count6x6 = record.getCount6x6();
				int games6x6 = achievementCondition.getGames6x6();
				boolean complete8x8 = record.isComplete8x8();
				int count8x8 = record.getCount8x8();
				int games8x8 = achievementCondition.getGames8x8();
				boolean complete10x10 = record.isComplete10x10();
				int count10x10 = record.getCount10x10();
				int games10x10 = achievementCondition.getGames10x10();
				boolean updated = false;
				
				if (!complete3x3 && boardSize == 3) {
					
					if (games3x3 > 0 && games3x3 <= 10) {
						
						// Example: count3x3 9 and games3x3 4 gives count 10, which still
						// increments; the next qualifying game gives 11, which only marks 3x3
						// complete without incrementing.
						int count = count3x3 + 1;
						
						if (count <= 10) {
							
							achievementsManager.increment(this, getResources().getString(R.string.achievement_id_master), onlineService.getApiClient(), 1);
							record.setCount3x3(count);
						}
						else {
							
							record.setComplete3x3(true);
						}
						
						updated = true;
					}
				}
				else if (!complete6x6 && boardSize == 6) {
					
					if (games6x6 > 0 && games6x6 <= 10) {
						
						int count = count6x6 + 1;
						
						if (count <= 10) {
							
							achievementsManager.increment(this, getResources().getString(R.string.achievement_id_master), onlineService.getApiClient(), 1);
							record.setCount6x6(count);
						}
						else {
							
							record.setComplete6x6(true);
						}
						
						updated = true;
					}
				}
				else if (!complete8x8 && boardSize == 8) {
					
					if (games8x8 > 0 && games8x8 <= 6) {
						
						int count = count8x8 + 1;
						
						if (count <= 6) {
							
							achievementsManager.increment(this, getResources().getString(R.string.achievement_id_master), onlineService.getApiClient(), 1);
							record.setCount8x8(count);
						}
						else {
							
							record.setComplete8x8(true);
						}
						
						updated = true;
					}
				}
				else if (!complete10x10 && boardSize == 10 && games10x10 > 0 && games10x10 <= 5) {
					
					int count = count10x10 + 1;
					
					if (count <= 5) {
						
						achievementsManager.increment(this, getResources().getString(R.string.achievement_id_master), onlineService.getApiClient(), 1);
						record.setCount10x10(count);
					}
					else {
						
						record.setComplete10x10(true);
					}
					
					updated = true;
				}
				
				if (updated) {
					
					// The record is saved only when it changed, keyed by the user id and
					// achievement id.
					new AchievementStore(this).saveAchievementData(googleUserId, achievementName, record);
				}
			}
		}
	}
    
	private void checkNotHard3x3Achievement(int resultCode, GameMode mode) {
		
		// A player win (result 1) against difficulty index 2 on a 3x3 board in single-player mode
		// counts while the hard-win total for that size is between 1 and 10.
		if (achievementCondition.getHardWins3x3() > 0 &&
				achievementCondition.getHardWins3x3() <= 10 &&
				boardSize == 3 && aiMode == 2 && resultCode == 1 && mode == GameMode.SinglePlayer) {
			
			achievementsManager.increment(this, getResources().getString(R.string.achievement_id_not_hard_3x3), onlineService.getApiClient(), 1);
		}
	}
	
	private void checkNotHard6x6Achievement(int resultCode, GameMode mode) {
		
		// Same rule for 6x6: player win, difficulty index 2, single-player mode, hard-win total
		// between 1 and 10.
		if (achievementCondition.getHardWins6x6() > 0 &&
				achievementCondition.getHardWins6x6() <= 10 &&
				boardSize == 6 && aiMode == 2 && resultCode == 1 && mode == GameMode.SinglePlayer) {
			
			achievementsManager.increment(this, getResources().getString(R.string.achievement_id_not_hard_6x6), onlineService.getApiClient(), 1);
		}
	}
	
	private void checkNotHard8x8Achievement(int resultCode, GameMode mode) {
		
		// Same rule for 8x8 with a hard-win total between 1 and 10.
		if (achievementCondition.getHardWins8x8() > 0 &&
				achievementCondition.getHardWins8x8() <= 10 &&
				boardSize == 8 && aiMode == 2 && resultCode == 1 && mode == GameMode.SinglePlayer) {
			
			achievementsManager.increment(this, getResources().getString(R.string.achievement_id_not_hard_8x8), onlineService.getApiClient(), 1);
		}
	}
	
	private void checkNotHard10x10Achievement(int resultCode, GameMode mode) {
		
		// For 10x10 the hard-win total must be between 1 and 8.
		if (achievementCondition.getHardWins10x10() > 0 &&
				achievementCondition.getHardWins10x10() <= 8 &&
				boardSize == 10 && aiMode == 2 && resultCode == 1 && mode == GameMode.SinglePlayer) {
			
			achievementsManager.increment(this, getResources().getString(R.string.achievement_id_not_hard_10x10), onlineService.getApiClient(), 1);
		}
	}
	
	private void checkExpert3x3Achievement(int resultCode, GameMode mode) {
		
		// Expert wins use difficulty index 3; on 3x3 the expert-win total must be between 1 and 8.
		if (achievementCondition.getExpertWins3x3() > 0 &&
				achievementCondition.getExpertWins3x3() <= 8 &&
				boardSize == 3 && aiMode == 3 && resultCode == 1 && mode == GameMode.SinglePlayer) {
			
			achievementsManager.increment(this, getResources().getString(R.string.achievement_id_expert_3x3), onlineService.getApiClient(), 1);
		}
	}
	
	private void checkExpert6x6Achievement(int resultCode, GameMode mode) {
		
		// Expert rule for 6x6, expert-win total between 1 and 8.
		if (achievementCondition.getExpertWins6x6() > 0 &&
				achievementCondition.getExpertWins6x6() <= 8 &&
				boardSize == 6 && aiMode == 3 && resultCode == 1 && mode == GameMode.SinglePlayer) {
			
			achievementsManager.increment(this, getResources().getString(R.string.achievement_id_expert_6x6), onlineService.getApiClient(), 1);
		}
	}
	
	private void checkExpert8x8Achievement(int resultCode, GameMode mode) {
		
		// Expert rule for 8x8, expert-win total between 1 and 8.
		if (achievementCondition.getExpertWins8x8() > 0 &&
				achievementCondition.getExpertWins8x8() <= 8 &&
				boardSize == 8 && aiMode == 3 && resultCode == 1 && mode == GameMode.SinglePlayer) {
			
			achievementsManager.increment(this, getResources().getString(R.string.achievement_id_expert_8x8), onlineService.getApiClient(), 1);
		}
	}
	
	private void checkExpert10x10Achievement(int resultCode, GameMode mode) {
		
		// Expert rule for 10x10, expert-win total between 1 and 5.
		if (achievementCondition.getExpertWins10x10() > 0 &&
				achievementCondition.getExpertWins10x10() <= 5 &&
				boardSize == 10 && aiMode == 3 && resultCode == 1 && mode == GameMode.SinglePlayer) {
			
			achievementsManager.increment(this, getResources().getString(R.string.achievement_id_expert_10x10), onlineService.getApiClient(), 1);
		}
	}
	
	private void submitWinScore(int resultCode) {
		
		if (serviceBound && onlineService.getApiClient().i() && leaderboardsManager != null) {
			
			// A win scores 10 on the current board size's leaderboard, and the player's score is
			// reloaded afterwards, reaching onScoreLoaded for a position toast.
			leaderboardsManager.submitScore(onlineService.getApiClient(), this, boardSize, 10L);
			leaderboardsManager.loadPlayerScore(onlineService.getApiClient(), this, boardSize);
		}
	}
	
	private void submitDrawScore() {
		
		if (serviceBound && onlineService.getApiClient().i() && leaderboardsManager != null) {
			
			// A draw scores 5; it is submitted when the opponent leaves an unfinished game.
			leaderboardsManager.submitScore(onlineService.getApiClient(), this, boardSize, 5L);
			leaderboardsManager.loadPlayerScore(onlineService.getApiClient(), this, boardSize);
		}
	}
    
    /**
     *  Selects single player mode...
     */
    private void selectSinglePlayerMode() {
    	
    	// If the board already runs a single-player game, only the radio button and mode change,
    	// and the status is redrawn only when the game is unfinished and its text is hidden.
    	// Otherwise a new single-player game is started.
    	if (board.getGameMode() == GameMode.SinglePlayer) {
    		
    		singlePlayerRadio.setChecked(true);
    		gameMode = GameMode.SinglePlayer;
    		savedState.savedGameMode = gameMode;
    		
    		if (!gameCompleted && !isNextPlayerTextVisible()) {
    			showSinglePlayerMode(true);
    			showMultiplayerMode(false);
    			showOnlineMode(false);
    			showGameResult(false, gameMode, 0, false);
    		}
    	}
    	else {
    		// Current game is not a single player game => start new!!!
    		showSinglePlayerMode(true);
			showMultiplayerMode(false);
			showOnlineMode(false);
			showGameResult(false, gameMode, 0, false);
			
			singlePlayerRadio.setChecked(true);
    		gameMode = GameMode.SinglePlayer;
    		savedState.savedGameMode = gameMode;
			
    		startNewGame();
    	}
    }
    
    /**
     * Selects multiplayer game mode...
     */
    private void selectMultiplayerMode() {
    	
    	// Same logic as selectSinglePlayerMode for two-player mode: keep a running two-player
    	// game, otherwise start a new one.
    	if (board.getGameMode() == GameMode.MultyPlayer) {
    		
    		multiplayerRadio.setChecked(true);
    		gameMode = GameMode.MultyPlayer;
    		savedState.savedGameMode = gameMode;
    		
    		if (!gameCompleted && !isMultiplayerVisible()) {
    			showMultiplayerMode(true);
    			showSinglePlayerMode(false);
    			showOnlineMode(false);
    			showGameResult(false, gameMode, 0, false);
    		}
    	}
    	else {
    		// Current game is not multiplayer => start new!!!
    		showMultiplayerMode(true);
			showSinglePlayerMode(false);
			showOnlineMode(false);
			showGameResult(false, gameMode, 0, false);
			
			multiplayerRadio.setChecked(true);
    		gameMode = GameMode.MultyPlayer;
    		savedState.savedGameMode = gameMode;
			
    		startNewGame();
    	}
    }
    
    private void selectOnlineMode() {
    	
    	// Only the radio button and mode change; the online status view appears once
    	// onRemoteGameStarted runs.
    	onlineRadio.setChecked(true);
    	gameMode = GameMode.Online;
    }
    
    private void setBoardSize(int newBoardSize) {
    	// Called from onStart() when the board size has been changed...
    	
    	startNewGame();
    	// startNewGame reads the size from preferences itself, so boardSize is updated only
    	// afterwards for the records and achievements.
    	boardSize = newBoardSize;
    	
    	// During an online session a size change drops back to single-player mode and sets
    	// parameterChanged so the next connection resets the room.
    	if (gameMode == GameMode.Online) {
    		
    		parameterChanged = true;
    		selectSinglePlayerMode();
    	}
    	else if (gameMode == GameMode.MultyPlayer) {

    		showMultiplayerMode(true);
    		highlightMultiplayerTurn(board.getWhoGoesFirst());
    		showSinglePlayerMode(false);
    		showOnlineMode(false);
    		showGameResult(false, gameMode, 0, false);
    	}
    	else {
    		
    		showSinglePlayerMode(true);
    		showMultiplayerMode(false);
    		showOnlineMode(false);
    		showGameResult(false, gameMode, 0, false);
    	}
    }
    
    private void setFirstPlayer(int newFirstPlayer) {
    	// This is called when the first player is changed...
    	
    	startNewGame();
    	// Called from onStart when the first-player setting changed; the new game has already
    	// picked up the setting, so only the status views are redrawn.
    	firstPlayer = newFirstPlayer;
    	
    	if (gameMode == GameMode.MultyPlayer) {

    		showMultiplayerMode(true);
    		highlightMultiplayerTurn(board.getWhoGoesFirst());
    		showSinglePlayerMode(false);
    		showOnlineMode(false);
    		showGameResult(false, gameMode, 0, false);
    	}
    	else {
    		
    		showSinglePlayerMode(true);
    		showMultiplayerMode(false);
    		showOnlineMode(false);
    		showGameResult(false, gameMode, 0, false);
    	}
    }
    
    private void restoreState(Bundle savedInstanceState) {
    	
    	nextPlayer = savedInstanceState.getInt("nextPlayer");
        firstPlayer = savedInstanceState.getInt("quanovex.biz.tictactoe.whogoesfirst");
        // Enum values come back from their stored ordinals, so the enum order must not change
        // between saving and restoring.
        gameMode = GameMode.values()[savedInstanceState.getInt("gameMode")];
        gameCompleted = savedInstanceState.getBoolean("gameCompletedFlag");
        boardSize = savedInstanceState.getInt("boardSize");
        theme = Theme.values()[savedInstanceState.getInt("state_theme")];
        // Online parameters...
        localPlayerFirst = savedInstanceState.getBoolean("quanovex.biz.tictactoe.online.this.player.first");
        opponentName = savedInstanceState.getString("quanovex.biz.tictactoe.online.opponent");
        invitationShown = savedInstanceState.getBoolean("quanovex.biz.tictactoe.online.inv.shown");
        inviterName = savedInstanceState.getString("quanovex.biz.tictactoe.online.inv.name");
        inviteBoardSize = savedInstanceState.getInt("quanovex.biz.tictactoe.online.inv.boardsize");
        timedOut = savedInstanceState.getBoolean("quanovex.biz.tictactoe.online.timeout");
        autoMatch = savedInstanceState.getBoolean("quanovex.biz.tictactoe.online.automatch");
        thisPlayerMark = savedInstanceState.getInt("quanovex.biz.tictactoe.online.this_player_mark");
        opponentMark = savedInstanceState.getInt("quanovex.biz.tictactoe.online.opponent_mark");
        pleaseWait = savedInstanceState.getBoolean("quanovex.biz.tictactoe.online.please_wait");
        signedIn = savedInstanceState.getBoolean("quanovex.biz.tictactoe.online.is_signed_in");
        achievementsManager = (AchievementsManager)savedInstanceState.getSerializable("quanovex.biz.tictactoe.online.achievements_manager");
        leaderboardsManager = (LeaderboardManager)savedInstanceState.getSerializable("quanovex.biz.tictactoe.online.leaderboards_manager");
        if (leaderboardsManager != null) {
        	// A deserialized manager has to be given this new activity as its listener again.
        	leaderboardsManager.setListener(this);
        }
        achievementCondition = (AchievementCondition)savedInstanceState.getSerializable("quanovex.biz.tictactoe.online.achievements_condition");
        parameterChanged = savedInstanceState.getBoolean("quanovex.biz.tictactoe.online.parameter_changed");
        soundEnabled = savedInstanceState.getBoolean("quanovex.biz.tictactoe.play_sound");
        googleUserDisplayName = savedInstanceState.getString("quanovex.biz.tictactoe.google.user.display.name");
        googleUserId = savedInstanceState.getString("quanovex.biz.tictactoe.google.user.id");
        leaderboardPosition = savedInstanceState.getLong("quanovex.biz.tictactoe.curr.leaderboard.pos");
        aiMode = savedInstanceState.getInt("quanovex.biz.tictactoe.curr.ai.mode");
        
        noAdsPurchased = savedInstanceState.getBoolean("quanovex.biz.tictactoe.noads");
        devPayload = savedInstanceState.getString("quanovex.biz.tictactoe.noads.dev.payload");
    }
    
    private boolean isNextPlayerTextVisible() {
    	
    	return (nextPlayerText.getVisibility() == View.VISIBLE);
    }
    
    /**
     * Show/hide single player mode status
     */
    private void showSinglePlayerMode(boolean show) {
    	
    	nextPlayerText.setVisibility(show ? View.VISIBLE : View.GONE);
    	
    	if (show) {
    		// Update the text so all strings can be localized...
    		Resources resources = getResources();
    		String[] difficulties = resources.getStringArray(R.array.pref_ai_difficulty_array);
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		int index = Integer.parseInt(prefs.getString("pref_ai_difficulty", "1"));
    		String template = getString(R.string.ai_mode);
    		nextPlayerText.setText(String.format(template, difficulties[index]));
    		// Update the image...
    		boolean isLandscape = Utils.isLandscape(this);
    		
    		aiMode = index;

    		switch (index) {
    		
				case 0:
					
					if (isLandscape) {
						
						nextPlayerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ai_easy, 0, 0);
					}
					else {
						
						nextPlayerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ai_easy, 0, 0, 0);
					}
					
					break;
					
				case 1:
					
					if (isLandscape) {
						
						nextPlayerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ai_medium, 0, 0);
					}
					else {
						
						nextPlayerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ai_medium, 0, 0, 0);
					}
					
					break;
					
				case 2:
					
					if (isLandscape) {
						
						nextPlayerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ai_hard, 0, 0);
					}
					else {
						
						nextPlayerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ai_hard, 0, 0, 0);
					}
					
					break;
					
				case 3:
					
					if (isLandscape) {
						
						nextPlayerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ai_expert, 0, 0);
					}
					else {
						
						nextPlayerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ai_expert, 0, 0, 0);
					}
					
					break;

				default:
					break;
			}
    	}
    }
    
    private boolean isMultiplayerVisible() {
    	
    	return (twoPlayersModeView.getVisibility() == View.VISIBLE);
    }
    
    private void showMultiplayerMode(boolean show) {
    	
    	twoPlayersModeView.setVisibility(show ? View.VISIBLE : View.GONE);
    	// The labels are reset to plain X and O each time the two-player view is shown or hidden.
    	playerXLabel.setText("X");
    	playerOLabel.setText("O");
    }
    
    /**
     * Updates the graphics according to which player
     * is currently moving...
     */
    private void highlightMultiplayerTurn(int player) {
    	
    	// Nothing changes while the two-player view is hidden. Player 1 flashes the X label; any
    	// other value flashes the O label, with the arrow pointing left in landscape and right in
    	// portrait.
    	if (twoPlayersModeView.getVisibility() == View.VISIBLE) {
    		
    		if (player == 1) {
    			
    			playerXLabel.startAnimation(blinkAnimation);
    			playerXLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_left, 0);
    			playerOLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    		}
    		else {
    			
    			playerXLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    			playerOLabel.startAnimation(blinkAnimation);
    			
    			if (Utils.isLandscape(this)) {
     
    				playerOLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_left, 0);
    			}
    			else {
    				
    				playerOLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_right, 0, 0, 0);
    			}
    		}
    	}
    }
    
    private void showOnlineMode(boolean show) {
    	
    	onlineModeView.setVisibility(show ? View.VISIBLE : View.GONE);
    	
    	if (show) {
    		
    		String template = getResources().getString(R.string.online_game_your_turn);
    		
    		// The first player is X (mark 1). For example, when this device joins second its own
    		// label reads the O turn text, thisPlayerMark becomes 2 and the X label shows the
    		// opponent's name.
    		if (localPlayerFirst) {
    			
    			String mark = String.format(template, "X");
    			thisPlayerMark = 1;
    			opponentMark = 2;
    			onlinePlayerXLabel.setText(mark);
    			onlinePlayerOLabel.setText(opponentName);
    		}
    		else {
    			
    			String mark = String.format(template, "O");
    			opponentMark = 1;
    			thisPlayerMark = 2;
    			onlinePlayerXLabel.setText(opponentName);
    			onlinePlayerOLabel.setText(mark);
    		}
    	}
    }
    
    private void highlightOnlineTurn(int player) {
    	
    	// Nothing changes while the online view is hidden; the arrow and flash follow the same
    	// layout rules as in two-player mode.
    	if (onlineModeView.getVisibility() == View.VISIBLE) {
    		
    		if (player == 1) {
    			
    			onlinePlayerXLabel.startAnimation(blinkAnimation);
    			onlinePlayerXLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_left, 0);
    			onlinePlayerOLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    		}
    		else {
    			
    			onlinePlayerXLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    			onlinePlayerOLabel.startAnimation(blinkAnimation);
    			
    			if (Utils.isLandscape(this)) {
    				
    				onlinePlayerOLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_left, 0);
    			}
    			else {
    				
    				onlinePlayerOLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_right, 0, 0, 0);
    			}
    		}
    		
    		// Auto-matched games replace the poke link with the turn countdown, started on every
    		// turn change. Friend games show the poke link only while it is the opponent's turn
    		// and the plain versus text otherwise.
    		if (autoMatch) {
    			
    			onlineVsLabel.setPaintFlags(0);
				onlineVsLabel.setClickable(false);
				onlineVsLabel.setOnClickListener(null);
				onlineVsLabel.setTextColor(Color.BLACK);
				turnTimer.start(); // Restart the turn timer
    		}
    		else {
    			
    			if (thisPlayerMark != player) {
    				
    				onlineVsLabel.setText(R.string.poke);
    				onlineVsLabel.setPaintFlags(onlineVsLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    				onlineVsLabel.setClickable(true);
    				onlineVsLabel.setOnClickListener(this);
    				onlineVsLabel.setTextColor(Color.BLUE);
    			}
    			else {
    				
    				onlineVsLabel.setPaintFlags(0);
    				onlineVsLabel.setClickable(false);
    				onlineVsLabel.setOnClickListener(null);
    				onlineVsLabel.setTextColor(Color.BLACK);
    				onlineVsLabel.setText(R.string.versus);
    			}
    		}
    	}
    }
    
    /**
     * Marks the first turn of an online game and shows the poke link if appropriate
     */
    private void highlightFirstTurn() {
    	
    	// X always moves first, so the arrow goes to the X label whichever side this device plays.
    	// If this device is O in a friend game, the poke link is offered at once.
    	if (onlineModeView.getVisibility() == View.VISIBLE) {
    		
    		onlinePlayerOLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    		onlinePlayerXLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    		
    		if (localPlayerFirst) {
    			
    			onlinePlayerXLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_left, 0);
    			onlineVsLabel.setText(R.string.versus);
    		}
    		else {
    			
        		onlinePlayerXLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_left, 0);
        		
        		if (!autoMatch) {
        			
        			onlineVsLabel.setText(R.string.poke);
        			onlineVsLabel.setPaintFlags(onlineVsLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        			onlineVsLabel.setClickable(true);
        			onlineVsLabel.setOnClickListener(this);
        			onlineVsLabel.setTextColor(Color.BLUE);
        		}
    		}
    		
    		if (autoMatch) {

    			onlineVsLabel.setPaintFlags(0);
				onlineVsLabel.setClickable(false);
				onlineVsLabel.setOnClickListener(null);
				onlineVsLabel.setTextColor(Color.BLACK);
				turnTimer.start(); // Restart the turn timer
			}
    	}
    }
    
    /**
     * Create timer for online turn wait..
     */
    private void createTurnTimer() {

    	// Counts 30 seconds in 1-second ticks and writes the whole seconds left into the versus
    	// label; for example a tick at 29400 ms shows "29".
    	turnTimer = new CountDownTimer(30000, 1000) {

    		@Override
    		public void onTick(long millisUntilFinished) {
    			
    			onlineVsLabel.setText(String.valueOf(millisUntilFinished / 1000));
    		}

    		@Override
    		public void onFinish() {
    			
    			// On expiry, only while the service is bound, the game is marked finished and
    			// timed out, the board and auto-match are stopped, the timeout result is shown and
    			// the room is left.
    			if (serviceBound) {
    				
    				gameCompleted = true;
    				timedOut = true; // Mark this exit due to timeout...
    				board.stopGame();
    				board.stopAutoMatch();
    				
    				showGameResult(true, gameMode, 5, false);
    				onlineService.leaveRoom();
    			}
    		}
    	};
    }

    private void showGameResult(boolean show, GameMode mode, int gameResult, boolean recordResult) {
        
        // Showing a result hides all three mode status views; hiding it leaves them to the caller.
        endGameText.setVisibility(show ? View.VISIBLE : View.GONE);
        
        if (show) {
        	
        	showSinglePlayerMode(false);
        	showMultiplayerMode(false);
        	showOnlineMode(false);
        	
        	// 4: opponent left
        	if (gameResult == 4) {
        		
        		if (Utils.isLandscape(this)) {
            		
        			endGameText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_exit, 0, 0);
            	}
            	else {
            		
            		endGameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_exit, 0, 0, 0);
            	}
        		endGameText.setText(R.string.online_status_game_completed_peer_left);
        	}
        	// 5: timeout
        	else if (gameResult == 5) {
        		
        		if (Utils.isLandscape(this)) {
            		
        			endGameText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_timer, 0, 0);
            	}
            	else {
            		
            		endGameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_timer, 0, 0, 0);
            	}
				endGameText.setText(R.string.online_status_game_completed_timeout);
        	}
        	// 3: draw
        	else if (gameResult == 3) {
        		
        		if (Utils.isLandscape(this)) {
            		
        			endGameText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hand_shake, 0, 0);
            	}
            	else {
            		
            		endGameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hand_shake, 0, 0, 0);
            	}
				endGameText.setText(R.string.game_result_draw);
				
				// recordResult controls every records and achievements update, so redraws after
				// rotation pass false and are not counted again. Draws in two-player mode are
				// recorded but do not feed achievements.
				if (recordResult) {
					
					// Update game records...
					GameRecords.updateRecord(this,
							boardSize,
							gameMode,
							getOpponentType(),
							0,
							0,
							1);
					
					if (mode != GameMode.MultyPlayer) {
					
						if (achievementCondition != null) {
							
							achievementCondition.incrementGamesPlayed();
							achievementCondition.addBoardSizeGame(boardSize);
							checkAchievements(gameResult, mode);
						}
					}
				}
        	}
        	else {
        		
        		if (Utils.isLandscape(this)) {
            		
        			endGameText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_win_medal, 0, 0);
            	}
            	else {
            		
            		endGameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_win_medal, 0, 0, 0);
            	}
        		
        		 switch (mode) {
			     	
 				 	case SinglePlayer:
 				 		
 				 		// In single-player mode 2 is the AI's win and every other code here is the
 				 		// player's. A player win also adds an AI win for this board size and
 				 		// difficulty, which the hard and expert checks read.
 				 		if (gameResult == 2) {
 				 			
 				 			endGameText.setText(R.string.game_result_winner_ai);
 				 			
 				 			if (recordResult) {
 				 				
 				 				// Update game records...
 				 				GameRecords.updateRecord(this,
 				 						boardSize,
 				 						gameMode,
 				 						getOpponentType(),
 				 						0,
 				 						1,
 				 						0);
 				 				
 				 				if (achievementCondition != null) {
 				 					
 				 					achievementCondition.incrementGamesPlayed();
 				 					checkAchievements(gameResult, mode);
 				 				}
 				 			}
 				 		} else {
 				 			
 				 			endGameText.setText(R.string.game_result_winner_player);
 				 			
 				 			if (recordResult) {
 				 				
 				 				// Update game records...
 				 				GameRecords.updateRecord(this,
 				 						boardSize,
 				 						gameMode,
 				 						getOpponentType(),
 				 						1,
 				 						0,
 				 						0);
 				 				
 				 				if (achievementCondition != null) {
 				 					
 				 					achievementCondition.incrementGamesPlayed();
 				 					achievementCondition.addBoardSizeGame(boardSize);
 				 					achievementCondition.addAiWin(boardSize, aiMode);
 				 					checkAchievements(gameResult, mode);
 				 				}
 				 				
 				 				this.playSoundEffect();
 				 			}
 				 		}
 				 		
 				 		break;
 				 		
 				 	case MultyPlayer:
 				 		
 				 		// In two-player mode 1 is an X win and any other code here an O win; these
 				 		// results only update GameRecords and play the sound.
 				 		if (gameResult == 1) {
 				 			
 				 			endGameText.setText(R.string.game_result_winner_x);
 				 			
 				 			if (recordResult) {
 				 				
 				 				// Update game records...
 				 				GameRecords.updateRecord(this,
 				 						boardSize,
 				 						gameMode,
 				 						getOpponentType(),
 				 						1,
 				 						0,
 				 						0);
 				 				this.playSoundEffect();
 				 			}
 				 		} else {

 				 			endGameText.setText(R.string.game_result_winner_o);
 				 			
 				 			if (recordResult) {
 				 				
 				 				// Update game records...
 				 				GameRecords.updateRecord(this,
 				 						boardSize,
 				 						gameMode,
 				 						getOpponentType(),
 				 						0,
 				 						1,
 				 						0);
 				 				this.playSoundEffect();
 				 			}
 				 		}
 				 		
 				 		break;
 				 		
 				 	case Online:
 				 		
 				 		// The local player wins when it moved first and X won, or moved second and
 				 		// O won. For example localPlayerFirst false with result 2 is a win; with
 				 		// result 1 the opponent-win text shows opponentName.
 				 		if (localPlayerFirst && gameResult == 1 || 
 				 				!localPlayerFirst && gameResult == 2) {

 				 			endGameText.setText(R.string.online_game_you_win);

 				 			if (recordResult) {

 				 				// Update game records...
 				 				GameRecords.updateRecord(this,
 				 						boardSize,
 				 						gameMode,
 				 						getOpponentType(),
 				 						1,
 				 						0,
 				 						0);

 				 				if (achievementCondition != null) {

 				                	achievementCondition.incrementGamesPlayed();
 				                	achievementCondition.addBoardSizeGame(boardSize);
 				                    checkAchievements(gameResult, mode);
 				                }

 				 				// Only online wins reach the leaderboard.
 				 				submitWinScore(gameResult);

 				 				this.playSoundEffect();
 				 			}
 				 		} else {
 				 			
 				 			String template = getResources().getString(R.string.online_game_opponent_win);
 				 			
 				 			String text = String.format(template, this.opponentName);
 				 			endGameText.setText(text);

 				 			if (recordResult) {

 				 				// Update game records...
 				 				GameRecords.updateRecord(this,
 				 						boardSize,
 				 						gameMode,
 				 						getOpponentType(),
 				 						0,
 				 						1,
 				 						0);

 				 				if (achievementCondition != null) {

 				                	achievementCondition.incrementGamesPlayed();
 				                	achievementCondition.addBoardSizeGame(boardSize);
 				                    checkAchievements(gameResult, mode);
 				                }
 				 			}
 				 		}
 				 		
 				 		break;
 				 		
 				 	default:
 				 		break;
			     }
        	}
        }
    }
    
    /**
     * Updates the invitation popup state
     */
    private void showInvitationPopup(boolean show) {
    	
    	// The invitation popup and the game view replace each other, and the waiting view is
    	// hidden in both cases.
    	if (show) {
    		
    		invitePlayerName.setText(this.inviterName);
    		invitationPopup.setVisibility(View.VISIBLE);
    		pleaseWaitView.setVisibility(View.GONE);
    		gamePlayView.setVisibility(View.GONE);
    	}
    	else {
    		
    		invitationPopup.setVisibility(View.GONE);
    		pleaseWaitView.setVisibility(View.GONE);
    		gamePlayView.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Leaves and resets the online room...
     */
    private void resetOnlineRoom() {
    	
    	// Leaves the current room and resets the service's room state so a new match can start;
    	// does nothing while unbound.
    	if (serviceBound) {
    		
    		onlineService.leaveRoom();
    		onlineService.resetRoom();
    	}
    }
    
    /** Starts OnlineGameService... */
    private void startOnlineService() {
    	
    	Intent intent = new Intent(this, OnlineGameService.class);
    	startService(intent);
    }
    
    /**
     * Bind to OnlineGameService
     */
    private void bindOnlineService() {
    	
    	Intent intent = new Intent(this, OnlineGameService.class);
    	bindService(intent, onlineServiceConnection, BIND_AUTO_CREATE);
    }
    
    /**
     * Bind to MediaPlayerService
     */
    private void bindMediaService() {
    	
    	Intent intent = new Intent(this, MediaPlayerService.class);
    	bindService(intent, mediaServiceConnection, BIND_AUTO_CREATE);
    }
    
    /**
     * Disconnect from Online Game Service...
     * @param resetOnline Leave the room first
     */
    private void disconnectOnlineService(boolean resetOnline) {
    	
    	// The service is detached before unbinding so it keeps no reference to this activity, and
    	// serviceBound is cleared here because onServiceDisconnected is not called for a
    	// deliberate unbind.
    	if (serviceBound) {
    		
    		if (resetOnline) {
    			
    			onlineService.leaveRoom();
    		}
    		// Detach from the listener...
    		onlineService.detach();
    		unbindService(onlineServiceConnection);
        	serviceBound = false;
    	}
    }
    
    /**
     * Disconnect from Media Player Service...
     */
    private void unbindMediaService() {
    	
    	if (mediaServiceBound) {
    		
    		unbindService(mediaServiceConnection);
        	mediaServiceBound = false;
    	}
    }
    
    /**
     * Disconnect from Online Game Service & terminate...
     */
    private void stopOnlineServices() {
    	
    	// The room is left before unbinding, then the started service is stopped so it does not
    	// outlive the activity.
    	disconnectOnlineService(true);
		
		Intent intent = new Intent(this, OnlineGameService.class);
    	stopService(intent);
    }
    
    private void vibrateDevice() {
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// Vibrates for 250 ms when the vibration preference, on by default, allows it.
    	if (prefs.getBoolean("pref_vibrate_device", true)) {
    		Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
    		vibrator.vibrate(250);
    	}
    }
    
    @Override
    public void launchIntent(Intent mIntent, int code) {
    	
    	// Lets the online service open screens for a result; their results return through
    	// onActivityResult to handleActivityResult.
    	startActivityForResult(mIntent, code);
    }
    
    private void playSoundEffect() {
    	
    	// Plays only when sound is allowed and the media service is bound; otherwise the win
    	// passes silently.
    	if (soundEnabled && mediaServiceBound) {
    		
    		mediaService.startPlayback();
    	}
    }
    
    private void enableSound() {
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// A normal ringer re-enables sound only if the user's sound preference allows it.
    	if (prefs.getBoolean("pref_play_sound", true)) {
    		
    		soundEnabled = true;
    	}
    }
    
    private void disableSound() {
    	soundEnabled = false;
    }
    
    /**
     * Displays achievements (if logged in to Google Play Games)...
     */
    private void showAchievements() {
    	
    	// When not connected, the request is saved as a pending action and replayed from
    	// onSignedIn.
    	if (!onlineService.isConnected()) {
    		
    		requestPendingAction(PendingAction.ACHIEVEMENTS);
    	}
    	else {
    		
    		// Request code 10003 is forwarded to the online service by onActivityResult.
    		startActivityForResult(Games.g.a(onlineService.getApiClient()),
    				10003);
    	}
    }
    
    /**
     * Displays leaderboards...
     */
    private void showLeaderboards() {
    	
    	if (!onlineService.isConnected()) {
    		
    		requestPendingAction(PendingAction.LEADERBOARDS);
    	}
    	else {
    		
    		// Request code 10004 is forwarded to the online service like the achievements screen.
    		startActivityForResult(Games.j.a(onlineService.getApiClient()),
    				10004);
    	}
    }
    
    /**
     * Displays activity for browsing the statistics for the different game modes
     */
    private void showGameStats() {
    	
    	Intent intent = new Intent(this, StatsActivity.class);
    	// The stats screen gets the current board size and the no-ads flag through extras.
    	intent.putExtra("quanovex.biz.tictactoe.stats.board_size.intent", boardSize);
    	intent.putExtra("quanovex.biz.tictactoe.noads", noAdsPurchased);
    	startActivity(intent);
    }
    
    /**
     * Displays settings activity...
     */
    private void openSettings() {
    	
    	Intent intent = null;
    	
		// Devices before Honeycomb get a separate settings activity.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			
	    	intent = new Intent(this, quanovex.biz.tictactoe.android.api8.SettingsActivity.class);
		}
		else {
			
	    	intent = new Intent(this, SettingsActivity.class);
		}
		
		startActivity(intent);
    }
    
    /**
     * Shows the online game mode dialog...
     */
    private void showOnlineGameBoard() {
    	
    	// A finishing activity cannot show a dialog, so nothing happens then. dialogShown lets
    	// onResume and bindModeRadioButtons restore the dialog after a pause or rotation.
    	if (!isFinishing()) {
    		
    		gameModeDialog.show();
			savedState.dialogShown = true;
    	}
    }
    
    /**
     * Share game on social networks...
     */
    private void shareGame() {
    	
    	String text = "";
	    String subject = "";
	    
	    if (serviceBound && onlineService.getApiClient().i() && achievementsManager != null) {
	    	
	    	subject = getResources().getString(R.string.social_share_title_logged_in);
    		text = getResources().getString(R.string.social_share_title_logged_in);
    		int unlockedCount = achievementsManager.getUnlockedCount();
    		long leaderboardPos = leaderboardPosition;
    		
	    	// The logged-in message needs at least one unlocked achievement and a known
	    	// leaderboard position. For example a position of 0 or -1 falls back to the generic
	    	// message.
	    	if (unlockedCount > 0 && leaderboardPos != -1 &&
	    			leaderboardPos != 0) {

	    		text = String.format(getResources().getString(R.string.social_share_message_logged_in), leaderboardPos, unlockedCount);
	    	}
	    	else {
	    		
	    		text = getResources().getString(R.string.social_share_message_not_logged_in);
	    	}
		}
	    else {
	    	
	    	subject = getResources().getString(R.string.social_share_title_not_logged_in);
    		text = getResources().getString(R.string.social_share_message_not_logged_in);
	    }
    	
	    Utils.shareText(this, text, subject, null, getResources().getString(R.string.action_social_share));
	    
	    // Unlock the share achievement if logged in...
	    if (serviceBound && onlineService.getApiClient().i() && achievementsManager != null) {
	    	
	    	achievementsManager.unlock(this, getResources().getString(R.string.achievement_id_share), onlineService.getApiClient());
	    }
    }
    
    /**
     * Displays about activity
     */
    private void openAbout() {
    	
    	startActivity(new Intent(this, AboutActivity.class));
    }
        
    /**
     * Asks the user to confirm signing out
     */
    private void confirmSignOut() {
    	
    	SignOutListener handler = new SignOutListener();
    	ConfirmDialog dialog = new ConfirmDialog(this,
    			R.string.sign_out_message,
    			true,
    			handler,
    			true);
    	dialog.setPositiveButtonText(R.string.sign_out_gplus);
    	// Not cancelable, so the user must pick one of the two buttons.
    	dialog.setCancelable(false);
    	dialog.show();
    }
    
    /**
     * Shows the signed in player name in the action bar
     */
    @SuppressLint("NewApi")
	private void showSignedInName() {
    	
    	if (serviceBound) {
    		
    		// The action bar exists only from API 14 here; the enabled home button becomes the
    		// sign-out shortcut handled in onOptionsItemSelected.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		
    			ActionBar actionBar = getActionBar();
    			
    			if (actionBar != null) {
    				
    				actionBar.setSubtitle(googleUserDisplayName);
    				actionBar.setHomeButtonEnabled(true);
    			}
    		}
    	}
    }
    
    /**
     * Removes the signed in player name from the action bar
     */
    @SuppressLint("NewApi")
	private void clearSignedInName() {
    	
    	// Name and id are cleared only when an action bar is present.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			
			ActionBar actionBar = getActionBar();
			
			if (actionBar != null) {
				
				actionBar.setSubtitle(null);
				actionBar.setHomeButtonEnabled(false);
				googleUserDisplayName = null;
				googleUserId = null;
			}
		}
    }
    
    /**
     * Saves or loads the achievements data of the current user...
     */
    private void saveAchievements() {
    	
    	AchievementStore store = new AchievementStore(this);
    	
    	// A first-time user gets fresh data objects for the two data-carrying achievements, which
    	// are then saved for the whole set; otherwise the stored data replaces what the manager
    	// holds.
    	if (!store.hasUserData(googleUserId)) {
    		// Initialize...
    		achievementsManager.setAchievementData(getResources().getString(R.string.achievement_id_did_it_all), new AchievementFlags());
    		achievementsManager.setAchievementData(getResources().getString(R.string.achievement_id_master), new ProgressRecord());
    		// Send initial data...
    		store.saveAll(googleUserId, achievementsManager.getAchievements());
    	}
    	else {
    		store.loadInto(googleUserId, achievementsManager);
    	}
    }
    
    /**
     * Checks whether Google Play services are available and shows an error dialog if not...
     */
    private boolean checkPlayServices() {
    	
        // Returns true only when Play services are ready. For the three handled error codes a
        // dialog offers install, update or enable; any other code returns false without a dialog.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        
        if (errorCode != ConnectionResult.SUCCESS) {    		
    		
    		int titleId = R.string.google_play_services_install_title;
    		int msgId = R.string.google_play_services_install;
    		int buttonText = R.string.google_play_services_install_button;
    		ErrorDialogListener listener = new ErrorDialogListener(errorCode);
    		
    		switch (errorCode) {

	            case ConnectionResult.SERVICE_MISSING:
	                
	                titleId = R.string.google_play_services_install_title;
	                msgId = R.string.google_play_services_install;
	                buttonText = R.string.google_play_services_install_button;
	                break;

	            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
	            
	            	titleId = R.string.google_play_services_update_title;
	                msgId = R.string.google_play_services_update;
	                buttonText = R.string.google_play_services_update_button;
	                break;

	            case ConnectionResult.SERVICE_DISABLED:

	            	titleId = R.string.google_play_services_enable_title;
	                msgId = R.string.google_play_services_enable;
	                buttonText = R.string.google_play_services_enable_button;
	                break;
	                
	            default:
	            	// Unable to process error code...
	            	return false;
            }
    		
    		// The listener also receives the back key, which falls back to single-player mode.
    		ConfirmDialog dialog = new ConfirmDialog(this, titleId, msgId, false, listener, true);
    		dialog.setOnKeyListener(listener);
    		// Cancel
    		dialog.setNegativeButtonText(R.string.cancel);
    		// Retry
    		dialog.setPositiveButtonText(buttonText);
    		dialog.show();
    		return false;
    	}
    	
        // Play services OK...
        return true;
    }
    
    /**
     * Action to perform after connecting to Google Play Games
     */
    private static enum PendingAction {
    	
    	/**
    	 * Saved in SavedState by requestPendingAction and carried out by onSignedIn once the
    	 * connection succeeds.
    	 */
    	NONE,
    	ONLINE_GAME,
    	ACHIEVEMENTS,
    	LEADERBOARDS
    }
    
    /**
     * Activity state wrapper class
     */
	private static class SavedState {
		
		/**
		 * Kept as a retained object, not in the Bundle, so these values survive configuration
		 * changes only. savedGameMode remembers the offline mode to return to when the online
		 * dialog is left.
		 */
		private boolean hasPendingAction = false;
    	private PendingAction pendingAction = PendingAction.NONE;
    	private boolean dialogShown = false;
    	private GameMode savedGameMode = GameMode.SinglePlayer;
	}
	
    @Override
	public void showPokeMessage() {
		
		// Shows the opponent's poke as a toast and vibrates the device if that is allowed.
		Utils.showToast(this, String.format(getResources().getString(R.string.online_game_poke_message), opponentName), true);
		vibrateDevice();
	}
    
    @Override
	public void onStateReceived(PackedState state) {
		
		// Reset the board...
		board.reset();
		// Apply remote state...
		board.applyRemoteMove(state.getHeader(),
				state.getRow(),
				state.getColumn(),
				(state.getPlayer() == 2),
				state.isReady());
	}
	
    @Override
    public void onOpponentLeft(Room room, List<String> remoteParticipantIds) {

    	OpponentMode opponentMode = getOpponentType();
    	
    	// The timer is stopped first so it cannot fire a timeout after the opponent has gone.
    	if (turnTimer != null) {
			
			turnTimer.cancel();
			autoMatch = false;
		}
    	
	    // Only an unfinished game is ended here: a dialog about the first remote participant is
	    // shown, the board stopped, result 4 stored in nextPlayer and displayed, and a draw score
	    // submitted.
	    if (!gameCompleted && room != null) {
	    	
	    	String boardSizeName = getBoardSizeName(boardSize);
	    	PeerLeftNotifier notifier = new PeerLeftNotifier(this,
	    			room,
	    			remoteParticipantIds.get(0),
	    			5,
	    			boardSizeName);
	    	
	    	notifier.showPeerLeftDialog();
	    	
	    	board.stopGame();
	    	
	    	if (opponentMode == OpponentMode.AutoMatch) {
	    		
	    		board.stopAutoMatch();
	    	}
	    	
			gameCompleted = true;
			nextPlayer = 4;
			showGameResult(true, gameMode, 4, false);
			submitDrawScore();
		}
	}

    @SuppressLint("NewApi")
	@Override
	public void showWaitingScreen() {
		
		// Hides the game and invitation views and sets pleaseWait, which onBackPressed and the
		// menu depend on.
		gamePlayView.setVisibility(View.GONE);
		invitationPopup.setVisibility(View.GONE);
		pleaseWaitView.setVisibility(View.VISIBLE);
		pleaseWait = true;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Disable options in the options menu until the user is completed with the waiting...
			invalidateOptionsMenu();
		}
	}
	
	// CALLBACK
	@Override
	public void onInvitationSent() {

		// Sending an invitation while connected unlocks the invite achievement.
		if (serviceBound && onlineService.getApiClient().i() && achievementsManager != null) {
			
			achievementsManager.unlock(this, getResources().getString(R.string.achievement_id_invite_friend), onlineService.getApiClient());
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void hideWaitingScreen() {
		
		// Undoes showWaitingScreen, restoring the game view and the menu items.
		pleaseWaitView.setVisibility(View.GONE);
		invitationPopup.setVisibility(View.GONE);
		gamePlayView.setVisibility(View.VISIBLE);
		pleaseWait = false;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Re-enable the options in the options menu...
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Visibility, not the enabled state, is switched for these items.
	 */
	private void setMenuItemsEnabled(Menu menu, boolean enabled) {
		 
		// New game
    	Utils.setMenuItemVisible(menu.findItem(R.id.action_new_game), enabled);
    	// Achievements
    	Utils.setMenuItemVisible(menu.findItem(R.id.action_achievements), enabled);
    	// Leaderboards
    	Utils.setMenuItemVisible(menu.findItem(R.id.action_leaderboards), enabled);
    	// Settings
    	Utils.setMenuItemVisible(menu.findItem(R.id.action_settings), enabled);
    	// Social share
    	Utils.setMenuItemVisible(menu.findItem(R.id.action_social_share), enabled);
    	// Rate
    	Utils.setMenuItemVisible(menu.findItem(R.id.action_rate), enabled);
    	// More apps
    	Utils.setMenuItemVisible(menu.findItem(R.id.action_more_apps), enabled);
	}
	
	@Override
	public boolean consumeSignOutRequest() {
		
		// Read and clear, so the back-press request is reported to the service only once.
		boolean signOutRequested = this.signOutRequested;
		this.signOutRequested = false;
		return signOutRequested;
	}
	
	private void removeAdView() {
		
		if (adView != null) {
			
			// The banner is taken out of its parent layout rather than just hidden, and the
			// purchase offer is hidden with it.
			ViewGroup parent = (ViewGroup)adView.getParent();
			adView.setEnabled(false);
			parent.removeView(adView);
			inAppPurchaseText.setVisibility(View.GONE);
		}
	}
    
    private class ErrorDialogListener implements DialogInterface.OnKeyListener, DialogCallback {
    	
    	/**
    	 * Play services error code given to the resolution intent in onConfirmed.
    	 */
    	private int errorCode = 0;
    	
    	public ErrorDialogListener(int errCode) {
    		
    		errorCode = errCode;
    	}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // Back closes the dialog and returns to single-player mode; every key is reported as
            // consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                
                selectSinglePlayerMode();
                dialog.dismiss();
            }

            return true;
		}

		@Override
		public void onConfirmed() {
			
			// Sends the Play services resolution intent for the stored error; whether it succeeds
			// or fails, the finally block returns to single-player mode.
			PendingIntent pendingIntent = GooglePlayServicesUtil.getErrorPendingIntent(
                    errorCode, MainActivity.this, 0);

			try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                
            	e.printStackTrace();
                selectSinglePlayerMode();
                return;
            } finally {
            	
            	selectSinglePlayerMode();
            }
		}

		@Override
		public void onDismissed() {
			
			selectSinglePlayerMode();
		}
    }

    // The click listener for the online game mode dialog
    private class GameDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {

    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    		
    		// Choices are ignored unless the service is bound and the API client check passes.
    		if (serviceBound && onlineService.getApiClient().i()) {
    		
    			switch (which) {
    			
    				// Cancel while already in a room leaves the flags untouched; otherwise the
    				// offline mode saved before going online is restored.
    				case DialogInterface.BUTTON_NEGATIVE:
    					
    					if (onlineService.isInRoom()) {
    						
    						return;
    					}
    					
    					switch (savedState.savedGameMode) {
    					
    						case SinglePlayer:
    							
    							selectSinglePlayerMode();
    							break;
    							
    						case MultyPlayer:
    							
    							selectMultiplayerMode();
    							break;
    							
    						default:
    							break;
    					}
    					
    					break;
			    			
					// List index 0 starts an auto-match, 1 opens the player picker for one
					// opponent with request code 10000, and 2 opens the invitation inbox with
					// request code 10001.
					case 0: // Quick match
						  
						onlineService.startQuickMatch();
						break;
							  
					case 1: // Invite player
						  
						final int MINIMUM_OPPONENTS_NUMBER = 1;
						final int MAXIMUM_OPPONENTS_NUMBER = 1;
						
						Intent playerInvitationIntent = Games.m.a(onlineService.getApiClient(),
								MINIMUM_OPPONENTS_NUMBER,
								MAXIMUM_OPPONENTS_NUMBER);
						
						showWaitingScreen();
						startActivityForResult(playerInvitationIntent,
								10000);
						break;
							  
					case 2:
						  
						Intent intent = Games.k.a(onlineService.getApiClient());
						
						showWaitingScreen();
						MainActivity.this.startActivityForResult(intent, 10001);
						break;
						
					default:
						break;
				}

    			// After any handled choice the current mode becomes the saved mode and the dialog
    			// is no longer marked open.
    			savedState.savedGameMode = gameMode;
    			savedState.dialogShown = false;
    		}
    	}

    	@Override
    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

    		if (keyCode == KeyEvent.KEYCODE_BACK) {

	    		// Back while in a room only closes the dialog. Otherwise it returns to the saved
	    		// offline mode and clears the dialog flags, like the cancel button.
	    		if (onlineService.isInRoom()) {
			    			
	    			// Back key pressed with dialog shown, so let's dismiss it...
	    			dialog.dismiss();
	    		}
	    		else {
	    			
	    			switch (savedState.savedGameMode) {
					
						case SinglePlayer:
							
							selectSinglePlayerMode();
							break;
							
						case MultyPlayer:
							
							selectMultiplayerMode();
							break;
							
						default:
							break;
					}
	
	    			dialog.dismiss();
	    			savedState.savedGameMode = gameMode;
	    			savedState.dialogShown = false;
	    		}
	    	}

    		return true;
    	}	
    }
    
    private class SignOutListener implements DialogCallback {

		@Override
		public void onConfirmed() {
		
			// Signing out needs the bound service. Leaving online or two-player mode returns to
			// single player with one toast, while single-player mode only gets an informational
			// toast.
			if (serviceBound) {
				
				onlineService.signOut();
				
				if (gameMode != GameMode.SinglePlayer) {
					
					Utils.showToast(MainActivity.this, getResources().getString(R.string.sign_out_action_toast), false);
					selectSinglePlayerMode();
				}
				else {
					
					Utils.showToast(MainActivity.this, getResources().getString(R.string.sing_out_action_toast_no_action), false);
				}
				
				// Set appropriate action bar...
				clearSignedInName();
				// Dropping the condition object stops achievement counting until the next sign-in
				// creates a new one.
				achievementCondition = null;
			}
		}
		
		@Override
		public void onDismissed() {

		}
	}
    
	@Override
	public int getBoardGridSize() {
		
		return board.getGridSize();
	}

	@Override
	public int getLastMoveRow() {
		
		// Reads the board's last move coordinates directly for the service to send.
		return board.lastRow;
	}

	@Override
	public int getLastMoveColumn() {
		
		return board.lastCol;
	}

	@Override
	public int getNextPlayer() {
		// this value is constantly updated by the board..
		return nextPlayer;
	}

	@Override
	public boolean isGameCompleted() {
		
		return gameCompleted;
	}

	@Override
	public void resetGameFlags() {
		
		// Lets the service clear the end-of-game state before a rematch.
		gameCompleted = false;
		timedOut = false;
	}

	// CALLBACK
	@Override
	public void onRemoteGameStarted() {
		
		hideWaitingScreen();
		// autoMatch comes from the service; friend games have no turn limit, so the timer is
		// cancelled and any timeout is cleared.
		autoMatch = onlineService.isAutoMatch();
		
		if (!autoMatch) {
		
			timedOut = false;
			turnTimer.cancel();
		}
		
		opponentName = onlineService.getOpponentName();
		// Falls back to a generic opponent label when the service has no name.
		if (opponentName == null) {
		
			opponentName = getResources().getString(R.string.online_game_opponent);
		}
		
		localPlayerFirst = onlineService.isThisPlayerFirst();
		showOnlineMode(true);
		showMultiplayerMode(false);
		showSinglePlayerMode(false);
		showGameResult(false, gameMode, 0, false);
		
		// The turn order is read from the service before startNewGame so the status view labels
		// the right sides.
		startNewGame();
	}

	@Override
	public void onOnlineError(int errorCode) {
		
		// The waiting screen is closed before the error is handled, and play continues in
		// single-player mode.
		hideWaitingScreen();
		onlineListener.handleError(errorCode);
		selectSinglePlayerMode();
	}

	@Override
	public void onBoardScore(int boardSize, long score, String scoreText, long position) {
		
		// Only the score for the board size currently being played produces a toast.
		if (boardSize == this.boardSize) {
		
			leaderboardPosition = position;
			// Display message with the current position in the leaderboard...
			Resources res = getResources();
			String text = res.getString(R.string.online_game_leader_board_possition);
			Utils.showToast(this, String.format(text, scoreText, getBoardSizeName(this.boardSize)), false);
		}
	}

	@Override
	public void onScoreLoaded(long score, String scoreText, long position) {
		// Display message with the current position in the leaderboard...
		Resources res = getResources();
		String text = res.getString(R.string.online_game_leader_board_possition);
		String boardSizeName = getBoardSizeName(this.boardSize);
		leaderboardPosition = position;
		Utils.showToast(this, String.format(text, scoreText, boardSizeName), false);
	}
	
	/**
	 * Maps supported sizes to their display names; any other size gives an empty name.
	 */
	private String getBoardSizeName(int size) {
		
		String boardSizeName = "";

		switch (size) {
		
			case 3:
				
				boardSizeName = "3x3";
				break;
				
			case 6:
				
				boardSizeName = "6x6";
				break;
				
			case 8:
				
				boardSizeName = "8x8";
				break;
				
			case 10:
				
				boardSizeName = "10x10";
				break;
				
			default:
				break;
		}
		
		return boardSizeName;
	}
    
    /**
     * Returns the opponent type!
     */
    private OpponentMode getOpponentType() {
    	
    	// In single-player mode the difficulty preference index selects an AiPlayer.Difficulty
    	// constant, which maps to the matching opponent mode. Two-player games use None, and
    	// online games use AutoMatch or WithFriends depending on autoMatch.
    	if (gameMode == GameMode.SinglePlayer) {

    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		int index = Integer.parseInt(prefs.getString("pref_ai_difficulty", "1"));
    		AiPlayer.Difficulty difficulty = AiPlayer.Difficulty.values()[index];
    		
			switch (difficulty) {
			
				case Easy:
					
					return OpponentMode.Easy;
					
				case Medium:
					
					return OpponentMode.Medium;
					
				case Hard:
					
					return OpponentMode.Hard;
					
				case Expert:
					
					return OpponentMode.Expert;
					
				default:
					break;
			}
		}
		else if (gameMode == GameMode.MultyPlayer) {
			
			return OpponentMode.None;
		}
		else if (gameMode == GameMode.Online) {
			
			if (autoMatch) {
				
				return OpponentMode.AutoMatch;
			}
			else {
				
				return OpponentMode.WithFriends;
			}
		}
    	
		return OpponentMode.None;
    }

	@Override
	public void onSilent() {
		
		// Both silent and vibrate ringer modes mute the win sound.
		disableSound();
	}

	@Override
	public void onVibrate() {
		
		disableSound();
	}

	@Override
	public void onNormal() {
		
		enableSound();
	}

	@Override
	public void onInvitationAccepted(Invitation invitation) {
		
		// Stores the invitation's board size so the following startNewGame uses it, then restores
		// the game view.
		inviteBoardSize = invitation.i();
		showInvitationPopup(false);
	}

	@Override
	public void onInvitationReceived(Invitation invitation) {
		
		// Stores the inviter's name and board size; the flag set afterwards lets the popup return
		// after rotation.
		inviterName = invitation.f().f();
		inviteBoardSize = invitation.i();
		
		// Show invitation
		showInvitationPopup(true);
		
		invitationShown = true;
	}

	@Override
	public void hideInvitation() {
		
		// Clears the popup flag and the invitation size so a later game uses the preference again.
		showInvitationPopup(false);
		invitationShown = false;
		inviteBoardSize = 0;
	}

	@Override
	public void onInvitationDeclined() {

		// The mode is switched before the redraw, so a finished game's result is shown with the
		// single-player texts, then the room is reset and single-player play selected.
		gameMode = GameMode.SinglePlayer;
		
		if (gameCompleted) {
			
			showGameResult(true, gameMode, nextPlayer, false);
		}
		
		resetOnlineRoom();
		selectSinglePlayerMode();
	}

	@Override
	public void onGameAbandoned() {

		// Same handling as a declined invitation: single-player mode, the result redrawn if the
		// game had finished, room reset.
		gameMode = GameMode.SinglePlayer;
		
		if (gameCompleted) {
			
			showGameResult(true, gameMode, nextPlayer, false);
		}
		
		resetOnlineRoom();
		selectSinglePlayerMode();
	}

	@Override
	public void onOnlineSessionEnded() {

		// An ended online session uses the same fallback to single-player mode as an abandoned
		// game.
		gameMode = GameMode.SinglePlayer;
		
		if (gameCompleted) {
			
			showGameResult(true, gameMode, nextPlayer, false);
		}
		
		resetOnlineRoom();
		selectSinglePlayerMode();
	}
}
