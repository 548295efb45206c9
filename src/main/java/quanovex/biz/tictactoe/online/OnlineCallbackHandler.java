package quanovex.biz.tictactoe.online;

import android.app.Activity;

import quanovex.biz.tictactoe.R;
import quanovex.biz.vmsoftlib.ui.dialog.MessageDialog;

/**
 * Tells the player that an online game could not be set up. It is made with the activity, before
 * the activity is created, so it only keeps the reference until then.
 */
public class OnlineCallbackHandler {

    private Activity activity = null;

    public OnlineCallbackHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the Play Games status code of a failed room join.
     */
    public void handleError(int errorCode) {
        String message = activity.getResources().getString(R.string.online_error_message, errorCode);
        new MessageDialog(activity, R.string.online_error_title, message).show();
    }
}
