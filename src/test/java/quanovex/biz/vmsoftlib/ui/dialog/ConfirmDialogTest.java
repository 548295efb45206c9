package quanovex.biz.vmsoftlib.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import quanovex.biz.tictactoe.R;

/** ConfirmDialog as MainActivity uses it (sign-out and Play services dialogs). */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

	@Test
	public void buttonTextsNotCancelableAndCallbacks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final StringBuilder calls = new StringBuilder();
		DialogCallback callback = new DialogCallback() {
			@Override
			public void onConfirmed() {
				calls.append("confirmed ");
			}

			@Override
			public void onDismissed() {
				calls.append("dismissed ");
			}
		};
		ConfirmDialog dialog = new ConfirmDialog(activity, R.string.action_stats_clear, true, callback, true);
		dialog.setPositiveButtonText(R.string.OK);
		dialog.setNegativeButtonText(R.string.app_rating_dialog_button_later);
		dialog.setCancelable(false);
		dialog.show();

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Later", shown.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Cancel", shown.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertFalse(shadowOf(shown).isCancelable());

		shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		dialog.show();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("dismissed confirmed ", calls.toString());
	}
}
