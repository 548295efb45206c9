/*
 * Shows a titled list of items read from an array resource, plus a cancel button, and keeps the
 * created AlertDialog so callers can later dismiss it or ask whether it is showing.
 */
package quanovex.biz.vmsoftlib.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import quanovex.biz.resources.ResourceIds;

public class ListDialog extends BaseDialog {

    private DialogInterface.OnClickListener listener = null;
    private DialogInterface.OnKeyListener keyListener = null;
    private DialogInterface.OnCancelListener cancelListener = null;
    private int itemsResId = 0;
    private AlertDialog dialog = null;

    public ListDialog(Activity activity, int title, int list, DialogInterface.OnClickListener listener) {
        super(activity, title);
        this.listener = listener;
        this.itemsResId = list;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        keyListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        if(iconResId > 0) {
            builder.setIcon(iconResId);
        }

        builder.setItems(itemsResId, listener);
        // The same listener gets item taps and the cancel button, so it must tell them apart by
        // which: item positions start at 0, while the cancel button arrives as
        // DialogInterface.BUTTON_NEGATIVE.
        builder.setNegativeButton(activity.getString(ResourceIds.StringResources.cancel), listener);

        dialog = builder.create();
        // Outside touches do not close the list; the back key still cancels unless a key listener
        // consumes it.
        dialog.setCanceledOnTouchOutside(false);

        if(keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }

        if(cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }

        dialog.show();
    }

    /**
     * Before the first show, dismiss does nothing and isShowing returns false.
     */
    public void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
