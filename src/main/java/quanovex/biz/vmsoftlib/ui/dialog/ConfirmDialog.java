/*
 * Builds and shows a yes/no confirmation AlertDialog from stored settings, routing the yes and no
 * buttons through a DialogButtonListener to the DialogCallback. Setters take effect on the next
 * show call, since a fresh builder is created there each time.
 */
package quanovex.biz.vmsoftlib.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import quanovex.biz.resources.ResourceIds;

public class ConfirmDialog extends BaseDialog {

    private DialogInterface.OnKeyListener keyListener = null;
    private DialogInterface.OnCancelListener cancelListener = null;
    private String message;
    private String yesText;
    private String noText;
    private boolean showNeutral;
    private boolean showNegative;
    private boolean cancelable = true;
    DialogCallback callback;

    public ConfirmDialog(Activity activity, int title, int message, boolean showNeutral, DialogCallback callback, boolean showNegative) {
        super(activity, title);
        this.message = activity.getString(message);
        this.showNeutral = showNeutral;
        this.showNegative = showNegative;
        this.callback = callback;
    }

    /**
     * Leaves message null, so the dialog shows only the title and buttons.
     */
    public ConfirmDialog(Activity activity, int title, boolean showNeutral, DialogCallback callback, boolean showNegative) {
        super(activity, title);
        this.showNeutral = showNeutral;
        this.showNegative = showNegative;
        this.callback = callback;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        keyListener = listener;
    }

    public void setPositiveButtonText(int resId) {
        yesText = activity.getString(resId);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setShowNegative(boolean showNegative) {
        this.showNegative = showNegative;
    }

    public void setNegativeButtonText(int resId) {
        noText = activity.getString(resId);
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setCancelable(cancelable);

        if(iconResId > 0) {
            builder.setIcon(iconResId);
        }

        if(message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }

        // An unset or empty label falls back to the yes and no string resources; the fallback is
        // stored in the field, so later show calls reuse it.
        if(yesText == null || yesText.isEmpty()) {
            yesText = activity.getString(ResourceIds.StringResources.yes);
        }

        if(noText == null || noText.isEmpty()) {
            noText = activity.getString(ResourceIds.StringResources.no);
        }

        // One listener serves all buttons; it reports only yes and no, so the neutral button, when
        // shown, closes the dialog without any callback.
        DialogButtonListener listener = new DialogButtonListener(callback);
        builder.setPositiveButton(yesText, listener);

        if(showNegative) {
            builder.setNegativeButton(noText, listener);
        }

        if (showNeutral) {
            // The neutral button always uses the cancel string resource; no setter changes it.
            builder.setNeutralButton(ResourceIds.StringResources.cancel, listener);
        }

        if(keyListener != null) {
            builder.setOnKeyListener(keyListener);
        }

        if(cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }

        // With cancelable false, the back key and outside touches do not close the dialog, leaving
        // the buttons as the only way out.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
