/*
 * Covers OnlineGameService's failure paths. Each Player is an OnlineGameListener that records the
 * callbacks it gets as event names. signedIn builds a service through Robolectric, binds it by
 * calling onBind directly, connects it and runs the main looper. After each service call whose
 * effect is posted, idle() runs the looper before anything is asserted. The tests check that a
 * result screen canceled with request code 10001 abandons the game, that an invitation withdrawn
 * through cancelWaiting is hidden from the invitee and can no longer be joined, and that a quick
 * match canceled before its room exists leaves no room for a second player to be started into.
 */
package quanovex.biz.tictactoe.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.plus.Plus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * OnlineGameService's error paths that MainActivity's games do not take: a Play Games screen left
 * without a choice, an invitation withdrawn, a room that comes after Back. Each player has its own
 * service on the in-process play server of the Play Games stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineGameServiceTest {

    /** A player's side as the activity sees it: the events it gets. */
    static class Player implements OnlineGameListener {
        /**
         * Set by signedIn from the bound service before the listener is registered.
         */
        OnlineGameService service;
        final List<String> events = new ArrayList<>();
        Invitation invitation;
        boolean signOutRequested;

        /**
         * The value put under Games.EXTRA_PLAYER_IDS when another player invites this one.
         */
        String id() { return Plus.f.a(service.getApiClient()).g(); }
        boolean got(String event) { return events.contains(event); }

        public void onSignedIn() { events.add("signedIn"); }
        public void onSignedOut() { events.add("signedOut"); }
        public void launchIntent(Intent intent, int requestCode) { events.add("launch"); }
        public void showWaitingScreen() { events.add("wait"); }
        public void hideWaitingScreen() { events.add("hideWait"); }
        public boolean consumeSignOutRequest() {
            // Hands out the flag only once and clears it, so a second call returns false. The
            // withdrawn-invitation test relies on this to show that cancelWaiting already used the
            // request up.
            boolean requested = signOutRequested;
            signOutRequested = false;
            return requested;
        }
        public void onRemoteGameStarted() { events.add("started"); }
        public void onStateReceived(PackedState state) { events.add("state"); }
        public void showPokeMessage() { events.add("poke"); }
        public void onInvitationReceived(Invitation invitation) { this.invitation = invitation; events.add("invited"); }
        public void onInvitationAccepted(Invitation invitation) { events.add("accepted"); }
        public void hideInvitation() { events.add("hideInvitation"); }
        public void onInvitationSent() { events.add("sent"); }
        public void onOpponentLeft(Room room, List<String> ids) { events.add("opponentLeft"); }
        public void onInvitationDeclined() { events.add("declined"); }
        public void onGameAbandoned() { events.add("abandoned"); }
        public void onOnlineSessionEnded() { events.add("ended"); }
        public void onOnlineError(int errorCode) { events.add("error"); }
        /**
         * Fixed answers from here to isGameCompleted: a 3-wide grid, a last move at (0,0), player
         * 1 to move and a game still open.
         */
        public int getBoardGridSize() { return 3; }
        public int getLastMoveRow() { return 0; }
        public int getLastMoveColumn() { return 0; }
        public int getNextPlayer() { return 1; }
        public boolean isGameCompleted() { return false; }
        public void resetGameFlags() { events.add("reset"); }
    }

    /**
     * Controllers are kept so that destroyServices can destroy every service created during a
     * test.
     */
    private final List<ServiceController<OnlineGameService>> services = new ArrayList<>();

    @After
    public void destroyServices() {
        for (ServiceController<OnlineGameService> controller : services) {
            controller.destroy();
        }
        // Runs whatever the destroys posted, so it cannot spill into the next test.
        idle();
    }

    private static void idle() {
        // Posted callbacks run only when the main looper is idled, which is why the tests call
        // this after each step that posts work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A signed-in player whose service the host made and bound, as the start command does. */
    private Player signedIn() {
        ServiceController<OnlineGameService> controller = Robolectric.buildService(OnlineGameService.class).create();
        services.add(controller);
        Player player = new Player();
        player.service = ((OnlineGameService.OnlineGameBinder) controller.get().onBind(new Intent())).getService();
        player.service.setListener(player);
        // The "signedIn" event reaches the listener only after the looper is idled.
        player.service.connect(null);
        idle();
        return player;
    }

    @Test
    public void screensLeftWithoutAChoiceAbandonTheGame() {
        Player a = signedIn();
        // A canceled result for request 10001 must yield exactly these three events, in this
        // order.
        a.service.handleActivityResult(10001, Activity.RESULT_CANCELED, null, 0);
        assertEquals(List.of("signedIn", "hideWait", "abandoned"), a.events);
    }

    @Test
    public void withdrawnInvitationIsHiddenAndCannotBeJoined() {
        Player a = signedIn();
        Player b = signedIn();
        // Acts as the player picker's result: B's id under EXTRA_PLAYER_IDS, returned with
        // RESULT_OK for request 10000.
        Intent picked = new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(List.of(b.id())));
        a.service.handleActivityResult(10000, Activity.RESULT_OK, picked, 0);
        idle();
        // Set before cancelWaiting, which consumes it through consumeSignOutRequest.
        a.signOutRequested = true; // Back on the waiting screen
        a.service.cancelWaiting();
        idle();
        assertTrue(b.got("hideInvitation"));
        assertNull(b.service.getPendingInvitation());
        assertFalse("the request was used up", a.consumeSignOutRequest());
        // The invitation kept from onInvitationReceived. Accepting it after the withdrawal must
        // report an error.
        b.service.acceptInvitation(b.invitation.e());
        idle();
        assertTrue(b.got("error"));
    }

    @Test
    public void roomCreatedAfterBackIsLeft() {
        Player a = signedIn();
        Player b = signedIn();
        // No idle follows, so cancelWaiting runs before the room can arrive.
        a.service.startQuickMatch();
        a.signOutRequested = true; // Back before the room came
        a.service.cancelWaiting();
        idle();
        assertFalse(a.service.isInRoom());
        b.service.startQuickMatch();
        idle();
        // B's quick match must not start a game, so A's late room was left and could not pair with
        // B.
        assertFalse(b.got("started"));
    }
}
