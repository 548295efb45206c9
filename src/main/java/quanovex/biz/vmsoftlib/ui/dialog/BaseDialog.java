/*
 * Holds what every dialog wrapper needs: the host activity, a title resolved once at construction,
 * and an icon id shown only when above 0.
 */
package quanovex.biz.vmsoftlib.ui.dialog;

import android.app.Activity;

public abstract class BaseDialog {

    protected Activity activity;
    protected String title;
    protected int iconResId;

    public BaseDialog(Activity activity, int title) {
        this.activity = activity;
        this.title = activity.getString(title);
    }

    public void setIcon(int resId) {
        this.iconResId = resId;
    }

}
