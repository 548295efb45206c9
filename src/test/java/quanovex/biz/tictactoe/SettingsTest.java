package quanovex.biz.tictactoe;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What MainActivityTest's opening of the settings leaves out: a summary after a change, and the API 8 settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void summaryFollowsTheChosenValueOnBothSettingsScreens() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

		// as the list dialog sets a chosen entry
		((ListPreference) fragment.findPreference("pref_game_board_size")).setValue("8");
		assertEquals("Board of 8x8 cells", fragment.findPreference("pref_game_board_size").getSummary());

		android.preference.PreferenceActivity api8 = Robolectric.buildActivity(
				quanovex.biz.tictactoe.android.api8.SettingsActivity.class).setup().get();
		assertEquals("Board of 8x8 cells", api8.findPreference("pref_game_board_size").getSummary());
	}
}
