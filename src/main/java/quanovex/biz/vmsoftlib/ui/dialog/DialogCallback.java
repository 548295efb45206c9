package quanovex.biz.vmsoftlib.ui.dialog;

/**
 * onDismissed is reported only for the "no" button. The neutral button, back and cancel are not
 * reported.
 */
public interface DialogCallback {
    public void onConfirmed();
    public void onDismissed();
}
