package quanovex.biz.vmsoftlib.ui.dialog;

/**
 * onNegative is reported only for the "no" button. The neutral button, back and cancel are not
 * reported.
 */
public interface DialogCallback {
    public void onPositive();
    public void onNegative();
}
