/*
 * Drives ActivityPushPermission, which asks for POST_NOTIFICATIONS when its button is tapped. A
 * grant finishes the screen with RESULT_OK. After a denial the screen stays open and asks again as
 * long as the system still offers its prompt. Once the system no longer does, a tap asks nothing
 * and a dialog appears instead; its positive button opens the app's details page in the system
 * settings. Coming back from the settings finishes the screen only if the permission is granted by
 * then. Back finishes with RESULT_CANCELED, and no permission is ever requested on that path.
 */
package quanovex.biz.tictactoe.online.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import quanovex.biz.tictactoe.R;

/** The push permission screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPushPermissionTest {
	private static final String PUSH = Manifest.permission.POST_NOTIFICATIONS;

	private final ActivityPushPermission activity = Robolectric.buildActivity(ActivityPushPermission.class).setup().get();

	/** Taps the button and answers the system's prompt, if the screen asked; false when it did not ask. */
	private boolean askAndAnswer(boolean grant) {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
		activity.findViewById(R.id.add_push_permission).performClick();
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		// The request objects are compared by identity. If the tap made no new request, the last
		// request is still the same object, so the screen did not ask.
		if (request == before) return false;
		assertEquals(PUSH, request.requestedPermissions[0]);
		// The grant is recorded before the callback runs, so the screen's own permission check
		// already sees it.
		if (grant) shadowOf(activity.getApplication()).grantPermissions(PUSH);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		// Runs whatever the screen posted in reaction to the answer.
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	@Test
	public void grantGivesResultOk() {
		assertTrue(askAndAnswer(true));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void denialLeadsToTheSettingsOnceThePromptIsGone() {
		assertTrue(askAndAnswer(false));
		assertFalse(activity.isFinishing());
		// while the system still offers its prompt, the screen asks again
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PUSH, true);
		assertTrue(askAndAnswer(false));
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PUSH, false);
		// With the prompt no longer offered, the tap must not ask again but show the dialog
		// instead.
		assertFalse(askAndAnswer(false));
		shadowOf(activity).clearNextStartedActivities(); // the prompts asked for so far
		// The dialog shown when the tap made no request.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		// The settings page must be the details page of this app's own package.
		assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
		// back from the settings: the screen stays until the permission is there
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		shadowOf(activity.getApplication()).grantPermissions(PUSH);
		// Both returns carry RESULT_CANCELED, and only the second finishes the screen, so the
		// screen decides by the permission, not by the result code.
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGivesResultCanceled() {
		// Setting OK first shows that Back overwrites the result instead of leaving it.
		activity.setResult(Activity.RESULT_OK);
		activity.getOnBackPressedDispatcher().onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		// Null means that no permission request was made at any point.
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}
}
