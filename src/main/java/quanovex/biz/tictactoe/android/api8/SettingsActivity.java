/*
 * Shows the app's preference screen and keeps each handled list preference's summary showing its
 * chosen entry. onCreate walks the whole preference tree once to fill in the summaries. It then
 * registers this activity on the screen's shared preferences, so each later change refreshes only
 * that key's summary. onDestroy unregisters the same listener.
 */
package quanovex.biz.tictactoe.android.api8;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import quanovex.biz.tictactoe.R;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity
		implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//noinspection deprecation
		this.addPreferencesFromResource(R.xml.preferences);

		// Summaries are filled before the listener is registered, so stored values show
		// immediately without waiting for a change.
		this.updateGroupSummaries(this.getPreferenceScreen());

		// Set up a listener whenever a key changes
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// findPreference gives null for a key not on this screen. In that case updateSummary does
		// nothing, because instanceof is false for null.
		this.updateSummary(findPreference(key));
	}

	/**
	 * Recurses into nested groups, so leaf preferences at any depth get summaries. Groups
	 * themselves get none.
	 */
	private void updateGroupSummaries(PreferenceGroup group) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference pref = group.getPreference(i);
			if (pref instanceof PreferenceGroup) {
				this.updateGroupSummaries((PreferenceGroup) pref);
				continue;
			}
			this.updateSummary(pref);
		}
	}

	/**
	 * Only four keys are handled. Each string resource is used as a format string whose argument
	 * is the readable entry, not the stored value. Other preferences keep their summary.
	 */
	private void updateSummary(Preference pref) {
		// Set summary to be the user-description for the selected value
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			if (listPref.getKey().equals("pref_ai_difficulty")) {
				pref.setSummary(String.format(this.getString(R.string.preference_ai_difficulty), listPref.getEntry()));
			}   else if (pref.getKey().equals("pref_game_board_size")) {
				pref.setSummary(String.format(this.getString(R.string.preference_game_board_size), listPref.getEntry()));
			}   else if (pref.getKey().equals("pref_who_goes_first")) {
				pref.setSummary(String.format(this.getString(R.string.pref_who_goes_first), listPref.getEntry()));
			}   else if (pref.getKey().equals("pref_theme")) {
				pref.setSummary(String.format(this.getString(R.string.preference_theme), listPref.getEntry()));
			}
		}
	}
}
