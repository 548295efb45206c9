/*
 * Shows the preferences screen loaded from the preferences XML and keeps the summary line of four
 * list preferences showing their chosen entry. Summaries are filled once for the whole tree after
 * the activity is created. After that the shared-preference listener refreshes them one key at a
 * time; it is registered at that point and unregistered in onDestroy.
 */
package quanovex.biz.tictactoe;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

/**
 * PreferenceFragment needs API level 11, which this annotation marks.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment's view exists by onActivityCreated, whereas in onCreate getView would still
        // return null.
        getView().setBackgroundResource(R.color.gray_app_background);

        //update summaries
        updateGroup(getPreferenceScreen());

        //register on change listener
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        //update summary
        updateSummary(findPreference(key));
    }

    private void updateGroup(PreferenceGroup prefGroup) {
        for (int i = 0; i < prefGroup.getPreferenceCount(); i++) {
            Preference pref = prefGroup.getPreference(i);

            // Groups such as categories are walked recursively so that nested preferences also get
            // summaries.
            if (pref instanceof PreferenceGroup)
                updateGroup((PreferenceGroup) pref);
            else
                updateSummary(pref);
        }
    }

    private void updateSummary(Preference pref) {
        // isAdded guards getString, which needs an attached fragment; list preferences with keys
        // other than the four below keep their summary unchanged.
        if(isAdded() && pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;

            if (listPref.getKey().equals("pref_ai_difficulty")) {
                pref.setSummary(String.format(getString(R.string.preference_ai_difficulty), listPref.getEntry()));
            }
            else if (pref.getKey().equals("pref_game_board_size")) {
                pref.setSummary(String.format(getString(R.string.preference_game_board_size), listPref.getEntry()));
            }
            else if (pref.getKey().equals("pref_who_goes_first")) {
                pref.setSummary(String.format(getString(R.string.pref_who_goes_first), listPref.getEntry()));
            }
            else if (pref.getKey().equals("pref_theme")) {
                pref.setSummary(String.format(getString(R.string.preference_theme), listPref.getEntry()));
            }
        }
    }

}
