/*
 * Checks the rating prompt that Utils.openRatingScreen starts, through the package-named shared
 * preferences with "rating_show_counter" and "rating_is_rated". Remind-me-later finishes the
 * prompt and resets the counter to 0. Needs-work starts an intent wrapping an ACTION_SEND mail
 * whose subject names the app. No finishes, starts nothing and does not mark the app rated. Rate
 * opens the store page for the app's package. Once the app is rated, starting AboutActivity must
 * not prompt and must not change the counter.
 */
package quanovex.biz.vmsoftlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanovex.biz.resources.ResourceIds;
import quanovex.biz.tictactoe.AboutActivity;
import quanovex.biz.vmsoftlib.util.Utils;

/** The rating prompt's buttons, and RatingBaseActivity (AboutActivity's base) once rated. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file is named after the package, so the test can seed and read the values
	 * the rating code keeps.
	 */
	private final SharedPreferences rating = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

	/** The prompt as Utils.openRatingScreen starts it. */
	private Activity openPrompt() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.openRatingScreen(host, "Tic-Tac-Toe");
		// Built from the intent that openRatingScreen started, so the title and message must show
		// the app name passed in.
		Activity prompt = Robolectric.buildActivity(RatingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("Rate Tic-Tac-Toe", prompt.getTitle().toString());
		assertTrue(((TextView) prompt.findViewById(ResourceIds.ViewIds.textViewDialogMessage)).getText().toString()
				.startsWith("If you enjoy playing Tic-Tac-Toe,"));
		return prompt;
	}

	@Test
	public void eachPromptButtonDoesItsPart() {
		// Seeded at 12 so that the reset to 0 after remind-me-later is visible.
		rating.edit().putInt("rating_show_counter", 12).commit();

		Activity prompt = openPrompt();
		prompt.findViewById(ResourceIds.ViewIds.buttonRemindMeLater).performClick();
		assertTrue(prompt.isFinishing());
		assertEquals(0, rating.getInt("rating_show_counter", -1));

		prompt = openPrompt();
		prompt.findViewById(ResourceIds.ViewIds.buttonNeedsWork).performClick();
		// The started intent carries the mail under EXTRA_INTENT, as a chooser intent does.
		Intent mail = shadowOf(prompt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Tic-Tac-Toe: feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		prompt = openPrompt();
		prompt.findViewById(ResourceIds.ViewIds.buttonNo).performClick();
		assertTrue(prompt.isFinishing());
		assertNull(shadowOf(prompt).getNextStartedActivity());
		// No leaves the app unrated.
		assertFalse(rating.getBoolean("rating_is_rated", false));

		prompt = openPrompt();
		prompt.findViewById(ResourceIds.ViewIds.buttonRate).performClick();
		assertEquals("market://details?id=quanovex.biz.tictactoe", shadowOf(prompt).getNextStartedActivity().getDataString());
		// rated: the tenth start no longer prompts, nor counts
		rating.edit().putInt("rating_show_counter", 10).commit();
		// Setting up AboutActivity runs RatingBaseActivity's start logic with the counter at 10.
		Robolectric.buildActivity(AboutActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedActivity());
		// The counter still at 10 shows that the start was not counted.
		assertEquals(10, rating.getInt("rating_show_counter", 0));
	}
}
