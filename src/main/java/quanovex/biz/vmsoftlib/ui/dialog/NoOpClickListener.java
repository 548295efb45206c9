/*
 * A dialog click listener that ignores every click, for buttons that only close.
 */
package quanovex.biz.vmsoftlib.ui.dialog;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
