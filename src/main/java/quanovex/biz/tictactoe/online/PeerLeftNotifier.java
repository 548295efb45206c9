/*
 * Captures a room, a peer id, the points and a board size name at construction. On request it
 * shows them in a MessageDialog on the given activity, together with a value obtained from the
 * room for the peer id.
 */
package quanovex.biz.tictactoe.online;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.google.android.gms.games.multiplayer.realtime.Room;

import quanovex.biz.tictactoe.R;
import quanovex.biz.vmsoftlib.ui.dialog.MessageDialog;

public class PeerLeftNotifier {

    private Room room = null;
    private String peerId = null;

    private int points;
    private String boardSizeName;

    private Activity activity = null;


    public PeerLeftNotifier(Activity activity, Room room, String peerId, int points, String boardSizeName) {
        this.room = room;
        this.peerId = peerId;
        this.points = points;
        this.boardSizeName = boardSizeName;

        this.activity = activity;
    }

    /**
     * room and activity are not checked here, so both must be non-null when this runs. The message
     * is built at this point, not in the constructor.
     */
    @SuppressLint("InflateParams")
    public void showPeerLeftDialog() {
        String playerName = room.b_(peerId).f();
        // The format string receives the name, the points and the board size name in that order,
        // so its placeholders must match.
        String statusUpdateMessage = String.format(activity.getResources().getString(R.string.online_message_peer_left),
                                                    playerName, points, boardSizeName);

        new MessageDialog(activity, R.string.online_message_peer_left_title, statusUpdateMessage).show();
    }

}
