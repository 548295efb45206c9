/*
 * Opens FeedbackActivity the way its callers do: FeedbackActivity.start on a plain host activity,
 * and then the activity built from the intent that the host started. Sending a filled form must
 * store one pending entry in FeedbackStore holding the comment and email. It must also queue one
 * FeedbackWorker job, tagged with the worker's class name, whose input "appToken" is the
 * api_app_token string, and the screen must then finish. The reload menu item must empty the form
 * and keep the screen open, while home must finish it.
 */
package quanovex.biz.tictactoe.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.sylevel.feedback.network.FeedbackWorker;
import com.sylevel.feedback.network.WorkHost;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanovex.biz.tictactoe.R;
import storage.FeedbackStore;
import storage.PendingEntry;

/** The feedback screen as FeedbackActivity.start opens it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	/** Opened by start from another screen, as a caller does. */
	static FeedbackActivity open() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		FeedbackActivity.start(caller);
		// Takes the intent that start recorded on the host, so the screen under test gets exactly
		// the component and extras a real caller sends.
		Intent started = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
	}

	@Test
	public void sentFormIsStoredAndHandedToFeedbackWorkerWithTheAppToken() throws Exception {
		// WorkManager is started before the screen opens, and the queued job is later looked up on
		// this same instance.
		WorkManager work = WorkHost.start(RuntimeEnvironment.getApplication());
		FeedbackActivity activity = open();
		assertTrue(activity.getSupportActionBar() != null);
		EditText comment = activity.findViewById(R.id.feedback_comment);
		assertEquals(activity.getString(R.string.feedback_comment_hint), comment.getHint().toString());
		comment.setText("Nice game");
		((EditText) activity.findViewById(R.id.feedback_email)).setText("me@example.org");
		activity.findViewById(R.id.feedback_send).performClick();

		List<PendingEntry> pending = FeedbackStore.INSTANCE.loadPending(activity, null);
		assertEquals(1, pending.size());
		JSONObject sent = pending.get(0).toJson();
		assertEquals("Nice game", sent.getString("comment"));
		assertEquals("me@example.org", sent.getString("email"));
		// get() waits on the future for the list of jobs carrying the worker's tag.
		List<WorkInfo> handedOn = work.getWorkInfosByTag(FeedbackWorker.class.getName()).get();
		assertEquals(1, handedOn.size());
		// WorkInfo does not hand out a job's input data, so the input is read from the work spec
		// stored in WorkManager's own database.
		assertEquals(activity.getString(R.string.api_app_token), WorkManagerImpl.getInstance(activity).getWorkDatabase()
				.workSpecDao().getWorkSpec(handedOn.get(0).getId().toString()).input.getString("appToken"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeFinishesAndReloadClearsTheForm() {
		FeedbackActivity activity = open();
		assertEquals(activity.getString(R.string.feedback_activity_title),
				((TextView) activity.findViewById(R.id.feedback_title)).getText().toString());
		EditText comment = activity.findViewById(R.id.feedback_comment);
		comment.setText("half written");
		// The text was set just before, so an empty field here proves that reload cleared it.
		shadowOf(activity).clickMenuItem(R.id.reload);
		assertEquals("", comment.getText().toString());
		assertFalse(activity.isFinishing());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
