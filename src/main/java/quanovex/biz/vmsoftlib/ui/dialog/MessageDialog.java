/*
 * Shows a one-button informational AlertDialog with a title and a message given either as a string
 * resource or as text.
 */
package quanovex.biz.vmsoftlib.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import quanovex.biz.resources.ResourceIds;

public class MessageDialog extends BaseDialog {

    private String message;
    private String buttonText;

    public MessageDialog(Activity activity, int title, int message) {
        super(activity, title);
        this.message = activity.getString(message);
    }

    public MessageDialog(Activity activity, int title, String message) {
        super(activity, title);
        this.message = message;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        if(iconResId > 0) {
            builder.setIcon(iconResId);
        }

        builder.setMessage(message);

        // The listener does nothing because AlertDialog closes itself when a button is pressed; an
        // unset button text falls back to the OK string and is kept for later show calls.
        NoOpClickListener listener = new NoOpClickListener();
        if(buttonText == null || buttonText.isEmpty()) {
            buttonText = activity.getString(ResourceIds.StringResources.OK);
        }
        builder.setPositiveButton(buttonText, listener);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
