package quanovex.biz.tictactoe.online;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

/**
 * Callbacks of the OnlineGameService to the activity that plays, and the game values it sends.
 */
public interface OnlineGameListener {

    public void onSignedIn();

    public void onSignedOut();

    public void launchIntent(Intent intent, int requestCode);

    public void showWaitingScreen();

    public void hideWaitingScreen();

    /**
     * True once after the player asked to stop waiting: the room or join that completes then is
     * abandoned.
     */
    public boolean consumeSignOutRequest();

    public void onRemoteGameStarted();

    public void onStateReceived(PackedState state);

    public void showPokeMessage();

    public void onInvitationReceived(Invitation invitation);

    public void onInvitationAccepted(Invitation invitation);

    public void hideInvitation();

    public void onInvitationSent();

    /**
     * The opponent left the room during the game.
     */
    public void onOpponentLeft(Room room, List<String> remoteParticipantIds);

    /**
     * The invited player declined.
     */
    public void onInvitationDeclined();

    /**
     * The opponent or invitation screen was left without a choice.
     */
    public void onGameAbandoned();

    public void onOnlineSessionEnded();

    public void onOnlineError(int errorCode);

    public int getBoardGridSize();

    /**
     * Row of the last move.
     */
    public int getLastMoveRow();

    /**
     * Column of the last move.
     */
    public int getLastMoveColumn();

    public int getNextPlayer();

    public boolean isGameCompleted();

    public void resetGameFlags();
}
