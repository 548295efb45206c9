package quanovex.biz.vmsoftlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import quanovex.biz.resources.ResourceIds;
import quanovex.biz.tictactoe.AboutActivity;
import quanovex.biz.tictactoe.R;
import quanovex.biz.vmsoftlib.util.Utils;

/** The rating prompt, its start counter in RatingBaseActivity (AboutActivity's base), more apps and share. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences rating = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

	@Test
	public void hardCodedIdsAreTheGeneratedOnes() throws Exception {
		Class<?>[][] pairs = {{ResourceIds.LayoutIds.class, R.layout.class},
				{ResourceIds.ViewIds.class, R.id.class}, {ResourceIds.StringResources.class, R.string.class}};
		for (Class<?>[] pair : pairs) {
			for (Field field : pair[0].getFields()) {
				assertEquals(field.getName(), field.getInt(null), pair[1].getField(field.getName()).getInt(null));
			}
		}
	}

	@Test
	public void promptOpensOnTheCountedStartWhileUnrated() {
		rating.edit().putInt("rating_show_counter", 9).commit();
		Robolectric.buildActivity(AboutActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedActivity());

		Robolectric.buildActivity(AboutActivity.class).setup();
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(RatingActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals(11, rating.getInt("rating_show_counter", 0));

		rating.edit().putInt("rating_show_counter", 10).putBoolean("rating_is_rated", true).commit();
		Robolectric.buildActivity(AboutActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(10, rating.getInt("rating_show_counter", 0));
	}

	@Test
	public void rateAndMoreAppsMenuItems() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(about);
		about.onCreateOptionsMenu(menu);
		assertEquals("Rate this app", menu.findItem(R.id.action_rate).getTitle());
		assertEquals("More apps", menu.findItem(R.id.action_more_apps).getTitle());

		shadowOf(about).clickMenuItem(R.id.action_more_apps);
		assertEquals("market://search?q=northwind.example NorthwindApps",
				shadowOf(about).getNextStartedActivity().getDataString());
		shadowOf(about).clickMenuItem(R.id.action_rate);
		assertEquals(RatingActivity.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	/** The prompt as Utils.openRatingScreen starts it. */
	private Activity openPrompt() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.openRatingScreen(host, "Tic-Tac-Toe");
		Activity prompt = Robolectric.buildActivity(RatingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("Rate Tic-Tac-Toe", prompt.getTitle().toString());
		assertTrue(((TextView) prompt.findViewById(ResourceIds.ViewIds.textViewDialogMessage)).getText().toString()
				.startsWith("If you enjoy playing Tic-Tac-Toe,"));
		return prompt;
	}

	@Test
	public void eachPromptButtonDoesItsPart() {
		rating.edit().putInt("rating_show_counter", 12).commit();

		Activity prompt = openPrompt();
		prompt.findViewById(ResourceIds.ViewIds.buttonRemindMeLater).performClick();
		assertTrue(prompt.isFinishing());
		assertEquals(0, rating.getInt("rating_show_counter", -1));

		prompt = openPrompt();
		prompt.findViewById(ResourceIds.ViewIds.buttonNeedsWork).performClick();
		Intent mail = shadowOf(prompt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Tic-Tac-Toe: feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		prompt = openPrompt();
		prompt.findViewById(ResourceIds.ViewIds.buttonNo).performClick();
		assertTrue(prompt.isFinishing());
		assertNull(shadowOf(prompt).getNextStartedActivity());
		assertFalse(rating.getBoolean("rating_is_rated", false));

		prompt = openPrompt();
		prompt.findViewById(ResourceIds.ViewIds.buttonRate).performClick();
		assertEquals("market://details?id=quanovex.biz.tictactoe", shadowOf(prompt).getNextStartedActivity().getDataString());
		assertTrue(rating.getBoolean("rating_is_rated", false));
	}

	@Test
	public void shareStartsAChooserWithTheSharedText() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String text = String.format(host.getString(R.string.social_share_message_logged_in), 3L, 2);
		Utils.shareText(host, text, host.getString(R.string.social_share_title_logged_in), null,
				host.getString(R.string.action_social_share));

		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(share);
		assertEquals("text/plain", share.getType());
		assertEquals("My Tic-Tac-Toe results", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am number 3 on the Tic-Tac-Toe leaderboard with 2 "));
	}
}
