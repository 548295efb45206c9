package quanovex.biz.tictactoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.android.gms.games.PlayGamesActivity;
import com.google.android.gms.games.PlayServer;
import com.google.android.gms.plus.Plus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import quanovex.biz.tictactoe.online.OnlineGameService;

/**
 * Online play, achievements and leaderboards through MainActivity: two players, each a MainActivity
 * bound to its own OnlineGameService (AppHost), on the in-process play server of the Play Games stand-in.
 * The server outlives the test, so each test has new players and signs them out at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMainActivityTest {

	/** A player: a MainActivity and its own online service, as on its own device. */
	private static final class Player {
		IBinder binder;
		OnlineGameService service;
		ActivityController<MainActivity> controller;
		MainActivity activity;
	}

	private final List<Player> players = new ArrayList<>();

	@Before
	public void setUp() {
		AppHost.install(new InAppBillingStandIn());
	}

	@After
	public void signOut() {
		for (Player p : players) {
			p.service.getApiClient().disconnect();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Player player() {
		Player p = new Player();
		p.binder = AppHost.newOnlineService();
		p.service = ((OnlineGameService.OnlineGameBinder) p.binder).getService();
		open(p);
		players.add(p);
		return p;
	}

	/** Starts the player's MainActivity, bound to the player's service. */
	private static void open(Player p) {
		AppHost.useOnlineService(p.binder);
		p.controller = Robolectric.buildActivity(MainActivity.class).setup();
		p.activity = p.controller.get();
		idle();
	}

	private static String name(Player p) {
		return Plus.f.a(p.service.getApiClient()).f();
	}

	private static String text(Player p, int id) {
		return ((TextView) p.activity.findViewById(id)).getText().toString();
	}

	private static boolean shown(Player p, int id) {
		return p.activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean checked(Player p, int id) {
		return ((RadioButton) p.activity.findViewById(id)).isChecked();
	}

	/** Taps the Online radio button (signing in first if needed); returns the online game dialog. */
	private static AlertDialog goOnline(Player p) {
		p.activity.findViewById(R.id.radioButtonOnline).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void choose(AlertDialog dialog, int item) {
		shadowOf(dialog).clickOnItem(item);
		idle();
	}

	private static void menu(Player p, int id) {
		p.activity.invalidateOptionsMenu();
		idle();
		MenuItem item = shadowOf(p.activity).getOptionsMenu().findItem(id);
		assertTrue(item.isVisible() && item.isEnabled());
		p.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	private static void back(Player p) {
		p.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		p.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Opens the Play Games screen the player's activity started for this request over it, taps the line with
	 * the given text (null: none) and hands the result back; returns the screen's lines. MainActivity is paused
	 * under it, not stopped: a stopped one has unbound its service when the result comes, and drops it.
	 */
	private static List<String> follow(Player p, int requestCode, String line) {
		ShadowActivity.IntentForResult started = shadowOf(p.activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		p.controller.pause();
		ActivityController<PlayGamesActivity> screen = Robolectric.buildActivity(PlayGamesActivity.class, started.intent).setup();
		ListView list = screen.get().getListView();
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			lines.add((String) list.getAdapter().getItem(i));
		}
		if (line != null) {
			shadowOf(list).performItemClick(lines.indexOf(line));
			shadowOf(p.activity).callOnActivityResult(requestCode, shadowOf(screen.get()).getResultCode(),
					shadowOf(screen.get()).getResultIntent());
		}
		screen.pause().stop().destroy();
		p.controller.resume();
		idle();
		return lines;
	}

	private static void tap(Player p, int row, int col) {
		MainActivityTest.tap(p.activity.findViewById(R.id.TicTacToeView1), row, col);
		idle();
	}

	private static int[][] grid(Player p) {
		TicTacToeView board = p.activity.findViewById(R.id.TicTacToeView1);
		return (int[][]) ((Bundle) board.onSaveInstanceState()).getSerializable("gameGrid");
	}

	/** Plays the moves (row, column) in turn from X; each shows on both boards. */
	private static void play(Player x, Player o, int... moves) {
		for (int i = 0; i < moves.length; i += 2) {
			tap((i / 2) % 2 == 0 ? x : o, moves[i], moves[i + 1]);
			assertEquals((i / 2) % 2 + 1, grid(x)[moves[i]][moves[i + 1]]);
			assertArrayEquals(grid(x), grid(o));
		}
	}

	private static final int[] X_WINS = { 0, 0, 1, 0, 0, 1, 1, 1, 0, 2 };

	/** Quick match from the online dialog of each; the one who waited plays X. */
	private static void quickMatch(Player first, Player second) {
		choose(goOnline(first), 0);
		assertTrue(shown(first, R.id.LinearLayoutPleaseWait));
		choose(goOnline(second), 0);
		assertFalse(shown(first, R.id.LinearLayoutPleaseWait));
		assertEquals(name(first), text(second, R.id.textViewOnlinePlayerX));
		assertEquals(name(second), text(first, R.id.textViewOnlinePlayerO));
	}

	/** The inviter picks the friend on the select-opponents screen of the online dialog's item 1. */
	private static void invite(Player inviter, Player friend) {
		choose(goOnline(inviter), 1);
		assertTrue(shown(inviter, R.id.LinearLayoutPleaseWait));
		follow(inviter, 10000, name(friend));
	}

	/** The position toast with the player's 3x3 score and rank as the play server has them. */
	private static String positionToast(Player p) {
		return p.activity.getString(R.string.online_game_leader_board_possition, PlayServer.get().getScore(p.service.getApiClient(),
				p.activity.getString(R.string.leaderboard_id_top_players_3x3)).c(), "3x3");
	}

	private static List<String> achievements(Player p) {
		menu(p, R.id.action_achievements);
		return follow(p, 10003, null);
	}

	/** The Online radio button signs in with the name shown; sign-out (menu, confirmed) goes back to single player. */
	@Test
	public void signInShowsTheNameAndSignOutReturnsToSinglePlayer() {
		Player a = player();
		assertNull(a.activity.getActionBar().getSubtitle());
		choose(goOnline(a), 0);
		assertEquals(name(a), a.activity.getActionBar().getSubtitle());
		assertTrue(shown(a, R.id.LinearLayoutPleaseWait));

		menu(a, R.id.action_sign_out); // offered while waiting
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.activity.getString(R.string.sign_out_message), shadowOf(confirm).getTitle());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(a.service.isConnected());
		assertNull(a.activity.getActionBar().getSubtitle());
		assertTrue(checked(a, R.id.radioButtonSinglePlayer));
		assertFalse(shown(a, R.id.LinearLayoutPleaseWait));
		assertTrue(shown(a, R.id.LinearLayoutGamePlay));
		a.activity.invalidateOptionsMenu();
		idle();
		assertFalse(shadowOf(a.activity).getOptionsMenu().findItem(R.id.action_sign_out).isEnabled());
	}

	/** Quick match; a win and a draw on both boards with both results; rematch by a tap; the turn timer. */
	@Test
	public void quickMatchPlaysAWinADrawAndRunsOutOfTime() {
		Player a = player();
		Player b = player();
		quickMatch(a, b);
		play(a, b, X_WINS);
		assertEquals(a.activity.getString(R.string.online_game_you_win), text(a, R.id.textViewEndGame));
		assertEquals(a.activity.getString(R.string.online_game_opponent_win, name(a)), text(b, R.id.textViewEndGame));

		tap(a, 1, 1); // rematch: a waits again
		assertTrue(shown(a, R.id.LinearLayoutPleaseWait));
		tap(b, 1, 1);
		play(a, b, 0, 0, 0, 1, 0, 2, 1, 1, 1, 0, 1, 2, 2, 1, 2, 0, 2, 2);
		assertEquals(a.activity.getString(R.string.game_result_draw), text(a, R.id.textViewEndGame));
		assertEquals(a.activity.getString(R.string.game_result_draw), text(b, R.id.textViewEndGame));

		tap(a, 1, 1);
		tap(b, 1, 1);
		play(a, b, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertFalse(shown(b, R.id.textViewEndGame));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(a.activity.getString(R.string.online_status_game_completed_timeout), text(a, R.id.textViewEndGame));
		assertEquals(a.activity.getString(R.string.online_status_game_completed_timeout), text(b, R.id.textViewEndGame));
	}

	/** The invitation shows on the friend's side, declined once; the next one is accepted from the inbox. */
	@Test
	public void invitationIsDeclinedThenAcceptedFromTheInbox() {
		Player a = player();
		Player b = player();
		goOnline(b).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		invite(a, b);
		assertTrue(PlayServer.get().getUnlockedAchievements(a.service.getApiClient())
				.contains(a.activity.getString(R.string.achievement_id_invite_friend)));
		assertTrue(shown(b, R.id.LinearLayoutInvitationPopup));
		assertEquals(name(a), text(b, R.id.textViewPlayerName));
		b.activity.findViewById(R.id.buttonDeclineInvite).performClick();
		idle();
		assertFalse(shown(b, R.id.LinearLayoutInvitationPopup));
		assertFalse(shown(a, R.id.LinearLayoutPleaseWait));
		assertTrue(checked(a, R.id.radioButtonSinglePlayer));

		AlertDialog dialog = goOnline(b);
		invite(a, b); // the popup comes while b's online dialog is open
		choose(dialog, 2);
		follow(b, 10001, name(a) + " (3x3)");
		assertEquals(name(b), text(a, R.id.textViewOnlinePlayerO));
		assertEquals(name(a), text(b, R.id.textViewOnlinePlayerX));
		play(a, b, 1, 1);
		back(b); // leaves the game, no invitation is left to decline
		assertTrue(b.activity.isFinishing());
	}

	/** In a game with a friend the poke shows on the other side; the one who leaves gives the other the peer-left dialog, result and points. */
	@Test
	public void pokeShowsOnTheOtherSideAndLeavingGivesThePeerLeftResult() {
		Player a = player();
		Player b = player();
		goOnline(b).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		invite(a, b);
		b.activity.findViewById(R.id.buttonAcceptInvite).performClick();
		idle();
		assertEquals(name(b), text(a, R.id.textViewOnlinePlayerO));
		assertEquals(b.activity.getString(R.string.poke), text(b, R.id.textViewOnlineVs));
		b.activity.findViewById(R.id.textViewOnlineVs).performClick();
		idle();
		assertEquals(a.activity.getString(R.string.online_game_poke_message, name(b)), ShadowToast.getTextOfLatestToast());

		back(b);
		assertTrue(b.activity.isFinishing());
		AlertDialog left = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.activity.getString(R.string.online_message_peer_left, name(b), 5, "3x3"), shadowOf(left).getMessage());
		assertEquals(a.activity.getString(R.string.online_status_game_completed_peer_left), text(a, R.id.textViewEndGame));
		assertEquals(positionToast(a), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(5) on 3x3"));
	}

	/**
	 * Achievements of the games won (signed in from the achievements menu item, which then starts its screen);
	 * after signing out and in again in a new activity the cached data comes back from SQLite.
	 */
	@Test
	public void achievementsOfTheWinsAreCachedAcrossSignIn() {
		Player a = player();
		Player b = player();
		menu(a, R.id.action_achievements);
		assertEquals(name(a), a.activity.getActionBar().getSubtitle());
		assertEquals(List.of(), follow(a, 10003, null));
		quickMatch(a, b);
		play(a, b, X_WINS);
		assertTrue(achievements(a).containsAll(List.of("achievement_first_game: unlocked", "achievement_first_online_game: unlocked",
				"achievement_moving_on: 1/10", "achievement_did_it_all: 1/4", "achievement_master: 1/31")));

		menu(a, R.id.action_sign_out);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		back(a);
		a.controller.pause().stop().destroy();
		open(a);
		choose(goOnline(a), 0);
		tap(b, 1, 1); // b's rematch meets a
		play(a, b, X_WINS);
		// 3x3 counts once for "did it all": the flag came back from the cache
		assertTrue(achievements(a).containsAll(List.of("achievement_moving_on: 2/10", "achievement_did_it_all: 1/4",
				"achievement_master: 2/31")));
		// the 3x3 total was loaded at sign-in
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(20) on 3x3"));
	}

	/** A win's score and position are shown (signed in from the leaderboards menu item, which starts its screen). */
	@Test
	public void winScoreAndPositionAreShown() {
		Player a = player();
		Player b = player();
		menu(a, R.id.action_leaderboards);
		assertEquals(List.of(), follow(a, 10004, null));
		quickMatch(a, b);
		play(a, b, X_WINS);
		assertEquals(positionToast(a), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(10) on 3x3"));
	}

	/** Signing out while an invitation shows hides it; Back then leaves the app. */
	@Test
	public void signOutHidesTheInvitationShown() {
		Player a = player();
		Player b = player();
		goOnline(b).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		invite(a, b);
		assertTrue(shown(b, R.id.LinearLayoutInvitationPopup));
		menu(b, R.id.action_sign_out);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(shown(b, R.id.LinearLayoutInvitationPopup));
		assertTrue(shown(b, R.id.LinearLayoutGamePlay));
		back(b);
		assertTrue(b.activity.isFinishing());
	}

	/** After a rotation, the position loaded after a win reaches the new screen, and Share tells it. */
	@Test
	public void positionReachesTheScreenAfterARotation() {
		Player a = player();
		Player b = player();
		goOnline(a).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.useOnlineService(a.binder);
		a.activity = a.controller.recreate().get();
		idle();
		quickMatch(a, b);
		play(a, b, X_WINS);
		menu(a, R.id.action_social_share);
		Intent share = shadowOf(a.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		long rank = PlayServer.get().getScore(a.service.getApiClient(), a.activity.getString(R.string.leaderboard_id_top_players_3x3)).b();
		assertEquals(String.format(a.activity.getString(R.string.social_share_message_logged_in), rank, 2),
				share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
