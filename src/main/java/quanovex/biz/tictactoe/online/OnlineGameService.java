/*
 * Runs the online game for the local player. An activity binds through OnlineGameBinder, sets its
 * listener and calls connect; after onConnected it starts a quick match, invites players or
 * accepts an invitation. Room callbacks fill the shared fields room, autoMatch, thisPlayerFirst,
 * opponentId and opponentName, and onRoomConnected completes them before it announces the game.
 * Moves travel as PackedState bytes: sendGameState reads the move from the listener, and
 * onRealTimeMessageReceived tells pokes from game states by their header. Calls from the activity,
 * such as startQuickMatch, signOut, handleActivityResult, sendGameState and cancelWaiting, use the
 * listener without checking it, so one must be set.
 */
package quanovex.biz.tictactoe.online;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.plus.Plus;

import java.util.List;

/**
 * Keeps the Play Games connection and the online room of the local player while activities come
 * and go; the activity binds to it and gets the events through OnlineGameListener. Events that
 * arrive while no activity is attached are dropped. The player who opened the room plays first.
 */
public class OnlineGameService extends Service implements GoogleApiClient.ConnectionCallbacks,
        OnInvitationReceivedListener, RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener {

    /**
     * Header of a poke message; a game state carries the grid size in its header.
     */
    private static final short POKE = 0;

    /**
     * Hands the bound client this same service object, so binding works only from within the app's
     * own process.
     */
    public class OnlineGameBinder extends Binder {
        public OnlineGameService getService() {
            return OnlineGameService.this;
        }
    }

    private final IBinder binder = new OnlineGameBinder();
    private GoogleApiClient apiClient = null;
    /**
     * The attached activity. It is null from detach until the next setListener, and during that
     * time callbacks skip their listener calls.
     */
    private OnlineGameListener listener = null;

    /**
     * The invitation that is waiting for an answer. It is set at sign-in or when one arrives, and
     * cleared on accept, decline, removal or sign-out.
     */
    private Invitation invitation = null;
    private Room room = null;
    /**
     * Tells a quick match from an invitation room: onRoomCreated reports an invitation as sent
     * only when this is false.
     */
    private boolean autoMatch = false;
    private boolean thisPlayerFirst = false;
    /**
     * Filled in onRoomConnected; send addresses every message to opponentId.
     */
    private String opponentId = null;
    private String opponentName = null;

    @Override
    public void onCreate() {
        super.onCreate();
        apiClient = new GoogleApiClient(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        apiClient.disconnect();
        super.onDestroy();
    }

    public void setListener(OnlineGameListener listener) {
        this.listener = listener;
    }

    /**
     * MainActivity hands over itself and its game view; the Play Games stand-in needs neither.
     */
    public void setActivity(Activity activity) {
    }

    public void setGameView(View gameView) {
    }

    /**
     * Drops the activity; the room and a pending invitation are kept.
     */
    public void detach() {
        listener = null;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isConnected() {
        return apiClient.i();
    }

    public void connect(Activity activity) {
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Games.k.a(apiClient, this);
        // An invitation waiting at sign-in is accepted by the activity.
        invitation = (Invitation) connectionHint.getSerializable(Games.EXTRA_INVITATION);
        // The pending invitation is stored before onSignedIn runs, so the activity can read it
        // there through getPendingInvitation.
        if (listener != null) {
            listener.onSignedIn();
        }
    }

    public void signOut() {
        apiClient.disconnect();
        resetRoom();
        invitation = null;
        listener.hideWaitingScreen();
        listener.hideInvitation();
        listener.onSignedOut();
    }

    private RoomConfig roomConfig() {
        return new RoomConfig(this, this, this);
    }

    /**
     * The board size of the settings, which the next game is started with: only players of the
     * same size are matched.
     */
    private int boardSize() {
        // The preference holds text, e.g. "8" gives 8; with nothing saved the board is 3. Text
        // that is not a number throws NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_game_board_size", "3"));
    }

    public void startQuickMatch() {
        leaveRoom();
        // Set before the request, so onRoomCreated sees that this room is a quick match when it
        // arrives.
        autoMatch = true;
        Games.m.a(apiClient, roomConfig().setVariant(boardSize()).setAutoMatch(true));
        listener.showWaitingScreen();
    }

    /**
     * Results of the select-opponents screen (10000) and the invitation inbox (10001).
     */
    public void handleActivityResult(int requestCode, int responseCode, Intent data, int flags) {
        // Other request codes belong to the activity, and nothing is changed for them.
        if (requestCode != 10000 && requestCode != 10001) {
            return;
        }
        // Any result other than OK, a cancelled screen included, ends the wait and counts as
        // abandoning the game.
        if (responseCode != Activity.RESULT_OK) {
            listener.hideWaitingScreen();
            listener.onGameAbandoned();
        } else if (requestCode == 10000) {
            // For 10000 the players chosen on the screen come back in EXTRA_PLAYER_IDS and are
            // invited with the current board size.
            leaveRoom();
            autoMatch = false;
            Games.m.a(apiClient, roomConfig().setVariant(boardSize())
                    .setInviteeIds(data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS)));
        } else {
            // For 10001 the chosen invitation comes back in the result; acceptInvitation also
            // clears the stored pending one.
            Invitation accepted = (Invitation) data.getSerializableExtra(Games.EXTRA_INVITATION);
            acceptInvitation(accepted.e());
            listener.hideInvitation();
            listener.onInvitationAccepted(accepted);
            listener.showWaitingScreen();
        }
    }

    public Invitation getPendingInvitation() {
        return invitation;
    }

    public void acceptInvitation(String invitationId) {
        leaveRoom();
        autoMatch = false;
        invitation = null;
        Games.m.b(apiClient, roomConfig().setInvitationId(invitationId));
    }

    public void acceptPendingInvitation() {
        // Needs a pending invitation: with none, invitation is null and this throws
        // NullPointerException.
        acceptInvitation(invitation.e());
    }

    public void declineInvitation() {
        Games.m.a(apiClient, invitation.e());
        // Cleared only after its id has been used in the call above.
        invitation = null;
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        this.invitation = invitation;
        if (listener != null) {
            listener.onInvitationReceived(invitation);
        }
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        // Only a removal of the stored invitation clears it; the removal of any other id is
        // ignored.
        if (invitation != null && invitation.e().equals(invitationId)) {
            invitation = null;
            if (listener != null) {
                listener.hideInvitation();
            }
        }
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        // A sign-out request made while the room was being created is answered here: the room is
        // not stored, and the listener hears nothing more of it.
        if (listener != null && listener.consumeSignOutRequest()) {
            Games.m.a(apiClient, this, room.getRoomId());
            return;
        }
        this.room = room;
        // A quick match reports nothing here; its next event is onRoomConnected.
        if (!autoMatch && listener != null) {
            listener.onInvitationSent();
        }
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        // A status other than 0 goes to onOnlineError, and the room is not stored.
        if (statusCode != 0) {
            if (listener != null) {
                listener.onOnlineError(statusCode);
            }
        } else if (listener != null && listener.consumeSignOutRequest()) {
            Games.m.a(apiClient, this, room.getRoomId());
        } else {
            this.room = room;
        }
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        this.room = room;
        String playerId = Plus.f.a(apiClient).g();
        thisPlayerFirst = room.getCreatorId().equals(playerId);
        // Each participant other than the local one overwrites the opponent fields. In a
        // two-player room they end up as the one other player; with more players, the last one
        // listed is kept.
        for (Participant participant : room.getParticipants()) {
            if (!participant.getParticipantId().equals(playerId)) {
                opponentId = participant.getParticipantId();
                opponentName = participant.f();
            }
        }
        if (listener != null) {
            // resetGameFlags runs before onRemoteGameStarted, so the new game starts from reset
            // flags.
            listener.resetGameFlags();
            listener.onRemoteGameStarted();
        }
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        // leaveRoom has dropped the room already
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
        if (listener != null) {
            listener.onOpponentLeft(room, participantIds);
        }
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
        if (listener != null) {
            // The waiting screen is hidden before the decline is reported; the stored room is
            // kept.
            listener.hideWaitingScreen();
            listener.onInvitationDeclined();
        }
    }

    @Override
    public void onRealTimeMessageReceived(byte[] messageData, String senderParticipantId) {
        // The bytes are decoded before the listener check. The header then decides: POKE (0) means
        // a poke, and any other value is the grid size of a game state, e.g. 3.
        PackedState state = new PackedState();
        state.setBytes(messageData);
        if (listener != null) {
            if (state.getHeader() == POKE) {
                listener.showPokeMessage();
            } else {
                listener.onStateReceived(state);
            }
        }
    }

    /**
     * Sends the last move, the next player (the winner, or 3 for a draw, once the game is over)
     * and whether the game is over.
     */
    public void sendGameState() {
        PackedState state = new PackedState();
        // Putting the grid size in the header is what lets the receiver tell a state from a poke,
        // whose header is 0.
        state.setHeader((short) listener.getBoardGridSize());
        state.setRow(listener.getLastMoveRow());
        state.setColumn(listener.getLastMoveColumn());
        state.setPlayer(listener.getNextPlayer());
        state.setReady(listener.isGameCompleted());
        send(state);
    }

    public void pokeOpponent() {
        PackedState poke = new PackedState();
        poke.setHeader(POKE);
        send(poke);
    }

    private void send(PackedState state) {
        // With no room, nothing is sent and no error is raised.
        if (room != null) {
            Games.m.a(apiClient, state.getBytes(), room.getRoomId(), opponentId);
        }
    }

    public boolean isThisPlayerFirst() {
        return thisPlayerFirst;
    }

    public boolean isAutoMatch() {
        return autoMatch;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public boolean isInRoom() {
        return room != null;
    }

    public void leaveRoom() {
        if (room != null) {
            Games.m.a(apiClient, this, room.getRoomId());
            // Cleared straight away, so a second call does nothing and onLeftRoom has nothing left
            // to clear.
            room = null;
        }
    }

    public void resetRoom() {
        // Unlike leaveRoom, this makes no Games call; it only clears the local fields.
        room = null;
        autoMatch = false;
        thisPlayerFirst = false;
        opponentId = null;
        opponentName = null;
    }

    /**
     * Stops waiting for an opponent. A room that is not created yet is left when it is (the
     * activity's sign-out request then tells).
     */
    public void cancelWaiting() {
        // With no room yet, the sign-out request stays unconsumed, so onRoomCreated or
        // onJoinedRoom consumes it and drops that room. With a room, the request is consumed here
        // so that a later room is not dropped, and then the room is left.
        if (room != null) {
            listener.consumeSignOutRequest();
            leaveRoom();
        }
    }
}
