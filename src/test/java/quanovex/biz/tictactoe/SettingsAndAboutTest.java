package quanovex.biz.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screens (SettingsActivity with SettingsFragment, and the API 8 one) and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

	@Test
	public void settingsShowTheChosenValuesInTheirSummaries() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

		assertEquals("Computer plays at level Medium", fragment.findPreference("pref_ai_difficulty").getSummary());
		assertEquals("Board of 3x3 cells", fragment.findPreference("pref_game_board_size").getSummary());
		assertEquals("X makes the first move", fragment.findPreference("pref_who_goes_first").getSummary());
		assertEquals("Sand colours", fragment.findPreference("pref_theme").getSummary());
		// the defaults are stored as the strings the game parses
		assertEquals("5", PreferenceManager.getDefaultSharedPreferences(settings).getString("pref_theme", null));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("pref_vibrate_device", false));

		// as the list dialog sets a chosen entry
		((ListPreference) fragment.findPreference("pref_game_board_size")).setValue("8");
		assertEquals("Board of 8x8 cells", fragment.findPreference("pref_game_board_size").getSummary());

		android.preference.PreferenceActivity api8 = Robolectric.buildActivity(
				quanovex.biz.tictactoe.android.api8.SettingsActivity.class).setup().get();
		assertEquals("Board of 8x8 cells", api8.findPreference("pref_game_board_size").getSummary());
		assertEquals("Sand colours", api8.findPreference("pref_theme").getSummary());
	}

	@Test
	public void aboutShowsVersionYearAndDeveloperLinks() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		String appInfo = ((TextView) about.findViewById(R.id.textViewAboutAppInfo)).getText().toString();
		assertTrue(appInfo, appInfo.startsWith("Tic-Tac-Toe version 1.0"));
		assertTrue(appInfo, appInfo.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

		Spanned developer = (Spanned) ((TextView) about.findViewById(R.id.textViewAboutDeveloperInfo)).getText();
		URLSpan[] links = developer.getSpans(0, developer.length(), URLSpan.class);
		assertEquals(2, links.length);
		assertEquals("https://northwind.example/apps", links[0].getURL());
	}
}
