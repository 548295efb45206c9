/*
 * Maps AlertDialog button clicks onto a DialogCallback, which must be non-null: positive calls
 * onConfirmed, negative calls onDismissed, and any other value, such as the neutral button, is
 * ignored.
 */
package quanovex.biz.vmsoftlib.ui.dialog;

import android.content.DialogInterface;

public class DialogButtonListener implements DialogInterface.OnClickListener {

    private DialogCallback callback;

    public DialogButtonListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                callback.onConfirmed();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                callback.onDismissed();
                break;
        }
    }

}
