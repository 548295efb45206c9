package quanovex.biz.tictactoe.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesActivity;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.plus.Plus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Two players, each with its own OnlineGameService, on the in-process play server of the Play
 * Games stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineGameServiceTest {

    /** A player's side as the activity sees it: the events it gets and the game values it gives. */
    static class Player implements OnlineGameListener {
        OnlineGameService service;
        final List<String> events = new ArrayList<>();
        Invitation invitation;
        PackedState state;
        Room leftRoom;
        List<String> leftIds;
        boolean signOutRequested;
        int gridSize = 3, row = 127, column = 127, nextPlayer = 1;
        boolean completed;

        String name() { return Plus.f.a(service.getApiClient()).f(); }
        String id() { return Plus.f.a(service.getApiClient()).g(); }
        boolean got(String event) { return events.contains(event); }

        public void onSignedIn() { events.add("signedIn"); }
        public void onSignedOut() { events.add("signedOut"); }
        public void launchIntent(Intent intent, int requestCode) { events.add("launch"); }
        public void showWaitingScreen() { events.add("wait"); }
        public void hideWaitingScreen() { events.add("hideWait"); }
        public boolean consumeSignOutRequest() {
            boolean requested = signOutRequested;
            signOutRequested = false;
            return requested;
        }
        public void onRemoteGameStarted() { events.add("started"); }
        public void onStateReceived(PackedState state) { this.state = state; events.add("state"); }
        public void showPokeMessage() { events.add("poke"); }
        public void onInvitationReceived(Invitation invitation) { this.invitation = invitation; events.add("invited"); }
        public void onInvitationAccepted(Invitation invitation) { this.invitation = invitation; events.add("accepted"); }
        public void hideInvitation() { events.add("hideInvitation"); }
        public void onInvitationSent() { events.add("sent"); }
        public void onRoomConnected(Room room, List<String> ids) { leftRoom = room; leftIds = ids; events.add("peerLeftGame"); }
        public void onPeerLeft() { events.add("peerLeft"); }
        public void onGameAbandoned() { events.add("abandoned"); }
        public void onOnlineSessionEnded() { events.add("ended"); }
        public void onOnlineError(int errorCode) { events.add("error"); }
        public int getBoardGridSize() { return gridSize; }
        public int getCellSize() { return row; }
        public int getBoardPadding() { return column; }
        public int getNextPlayer() { return nextPlayer; }
        public boolean isGameCompleted() { return completed; }
        public void resetGameFlags() { events.add("reset"); }
    }

    private final List<ServiceController<OnlineGameService>> services = new ArrayList<>();

    @After
    public void destroyServices() {
        for (ServiceController<OnlineGameService> controller : services) {
            controller.destroy();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setBoardSize(int size) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_game_board_size", String.valueOf(size)).commit();
    }

    /** A player whose service the host made and bound, as the start command does. */
    private Player player() {
        ServiceController<OnlineGameService> controller = Robolectric.buildService(OnlineGameService.class).create();
        services.add(controller);
        Player player = new Player();
        player.service = ((OnlineGameService.OnlineGameBinder) controller.get().onBind(new Intent())).getService();
        player.service.setListener(player);
        return player;
    }

    private Player signedIn() {
        Player player = player();
        player.service.connect(null);
        idle();
        return player;
    }

    /** Two players paired by quick match; a waited first, so a plays X. */
    private Player[] paired() {
        setBoardSize(3);
        Player a = signedIn();
        Player b = signedIn();
        a.service.startQuickMatch();
        idle();
        b.service.startQuickMatch();
        idle();
        return new Player[] {a, b};
    }

    /** Runs a Play Games screen from its intent, taps the line with this text and gives back its result. */
    private static Intent pick(Intent screen, String text) {
        ActivityController<PlayGamesActivity> controller = Robolectric.buildActivity(PlayGamesActivity.class, screen).setup();
        ListView list = controller.get().getListView();
        int line = 0;
        while (!text.equals(list.getAdapter().getItem(line))) {
            line++;
        }
        shadowOf(list).performItemClick(line);
        ShadowActivity shadow = shadowOf(controller.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void signInGivesEachClientItsOwnPlayerKeptAcrossSignOut() {
        Player a = player();
        assertFalse(a.service.isConnected());
        a.service.connect(null);
        assertFalse("sign-in completes later, on the main looper", a.got("signedIn"));
        idle();
        assertTrue(a.got("signedIn") && a.service.isConnected());
        Player b = signedIn();
        assertNotEquals(a.id(), b.id());
        assertNotEquals(a.name(), b.name());

        String name = a.name();
        a.service.signOut();
        assertTrue(a.got("signedOut"));
        assertFalse(a.service.isConnected());
        a.service.connect(null);
        idle();
        assertEquals(name, a.name());
    }

    @Test
    public void quickMatchPairsWaitingPlayersOfTheSameBoardSizeOnly() {
        setBoardSize(3);
        Player a = signedIn();
        Player b = signedIn();
        a.service.startQuickMatch();
        setBoardSize(6);
        b.service.startQuickMatch();
        idle();
        assertTrue(a.got("wait") && b.got("wait"));
        assertFalse(a.got("started") || b.got("started"));
        assertTrue(a.service.isAutoMatch());

        setBoardSize(3);
        b.service.startQuickMatch(); // leaves its 6x6 room first
        idle();
        assertTrue(a.got("started") && b.got("started"));
        assertTrue(a.service.isThisPlayerFirst());
        assertFalse(b.service.isThisPlayerFirst());
        assertEquals(b.name(), a.service.getOpponentName());
        assertEquals(a.name(), b.service.getOpponentName());
    }

    @Test
    public void quickMatchAskedTwiceWaitsInOneRoom() {
        setBoardSize(3);
        Player a = signedIn();
        Player b = signedIn();
        a.service.startQuickMatch(); // a tap on the finished board asks twice (down and up)
        a.service.startQuickMatch();
        idle();
        assertFalse("not matched with itself", a.got("started"));
        b.service.startQuickMatch();
        idle();
        assertTrue(a.got("started") && b.got("started"));
        Player c = signedIn();
        c.service.startQuickMatch();
        idle();
        assertFalse("no room of a's is left waiting", c.got("started"));
    }

    @Test
    public void movesCrossOverAndPokesAreNoMoves() {
        Player[] players = paired();
        Player a = players[0], b = players[1];
        a.row = 1;
        a.column = 2;
        a.nextPlayer = 2;
        a.service.sendGameState();
        idle();
        assertEquals(3, b.state.getHeader());
        assertEquals(1, b.state.getRow());
        assertEquals(2, b.state.getColumn());
        assertEquals(2, b.state.getPlayer());
        assertFalse(b.state.isReady());

        b.completed = true;
        b.nextPlayer = 3;
        b.service.sendGameState();
        idle();
        assertTrue(a.state.isReady());
        assertEquals(3, a.state.getPlayer());

        a.state = null;
        b.service.pokeOpponent();
        idle();
        assertTrue(a.got("poke"));
        assertNull(a.state);
    }

    @Test
    public void invitationIsDeclinedThenAccepted() {
        setBoardSize(6);
        Player a = signedIn();
        Player b = signedIn();
        for (int round = 0; round < 2; round++) {
            Intent picked = pick(Games.m.a(a.service.getApiClient(), 1, 1), b.name());
            a.service.handleActivityResult(10000, Activity.RESULT_OK, picked, 0);
            idle();
            assertTrue(a.got("sent"));
            assertEquals(a.name(), b.invitation.f().f());
            assertEquals(6, b.invitation.i());
            if (round == 0) {
                b.service.declineInvitation();
                idle();
                assertTrue(a.got("hideWait") && a.got("peerLeft"));
                assertFalse(a.got("started"));
            }
        }
        b.service.acceptPendingInvitation();
        idle();
        assertTrue(a.got("started") && b.got("started"));
        assertTrue(a.service.isThisPlayerFirst());
        assertFalse(b.service.isAutoMatch());
    }

    @Test
    public void invitationWaitsForTheNextSignInAndTheInboxAcceptsIt() {
        Player a = signedIn();
        Player b = signedIn();
        String bName = b.name();
        b.service.signOut();
        Intent picked = new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(List.of(b.id())));
        a.service.handleActivityResult(10000, Activity.RESULT_OK, picked, 0);
        idle();
        assertFalse(b.got("invited"));

        b.service.connect(null);
        idle();
        assertEquals(a.name(), b.service.getPendingInvitation().f().f());
        Intent chosen = pick(Games.k.a(b.service.getApiClient()), a.name() + " (3x3)");
        b.service.handleActivityResult(10001, Activity.RESULT_OK, chosen, 0);
        idle();
        assertTrue(b.got("accepted") && b.got("wait") && b.got("started"));
        assertEquals(bName, a.service.getOpponentName());
    }

    @Test
    public void screensLeftWithoutAChoiceAbandonTheGame() {
        Player a = signedIn();
        a.service.handleActivityResult(10001, Activity.RESULT_CANCELED, null, 0);
        assertEquals(List.of("signedIn", "hideWait", "abandoned"), a.events);
    }

    @Test
    public void withdrawnInvitationIsHiddenAndCannotBeJoined() {
        Player a = signedIn();
        Player b = signedIn();
        Intent picked = new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(List.of(b.id())));
        a.service.handleActivityResult(10000, Activity.RESULT_OK, picked, 0);
        idle();
        a.signOutRequested = true; // Back on the waiting screen
        a.service.cancelWaiting();
        idle();
        assertTrue(b.got("hideInvitation"));
        assertNull(b.service.getPendingInvitation());
        assertFalse("the request was used up", a.consumeSignOutRequest());
        b.service.acceptInvitation(b.invitation.e());
        idle();
        assertTrue(b.got("error"));
    }

    @Test
    public void roomCreatedAfterBackIsLeft() {
        setBoardSize(3);
        Player a = signedIn();
        Player b = signedIn();
        a.service.startQuickMatch();
        a.signOutRequested = true; // Back before the room came
        a.service.cancelWaiting();
        idle();
        assertFalse(a.service.isInRoom());
        b.service.startQuickMatch();
        idle();
        assertFalse(b.got("started"));
    }

    @Test
    public void peerLeavingTheGameIsReportedWithItsName() {
        Player[] players = paired();
        Player a = players[0], b = players[1];
        b.service.leaveRoom();
        idle();
        assertTrue(a.got("peerLeftGame"));
        assertEquals(b.name(), a.leftRoom.b_(a.leftIds.get(0)).f());
    }

    @Test
    public void signOutLeavesTheRoom() {
        Player[] players = paired();
        Player a = players[0], b = players[1];
        a.service.signOut();
        idle();
        assertTrue(a.got("signedOut"));
        assertFalse(a.service.isInRoom());
        assertEquals(List.of(a.id()), b.leftIds);
    }
}
