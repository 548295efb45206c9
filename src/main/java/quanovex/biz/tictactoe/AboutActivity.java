/*
 * Shows an About screen with the app version and the current year in one HTML text, and developer
 * details in another, both made clickable. onCreate sets the layout and enables Up on the action
 * bar where one exists. It then reads the version name from the package manager, formats both
 * strings and hands each to setInfoText. Selecting the home item closes the screen.
 */
package quanovex.biz.tictactoe;

import android.app.ActionBar;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import quanovex.biz.vmsoftlib.ui.RatingBaseActivity;
import quanovex.biz.vmsoftlib.util.Utils;

public class AboutActivity extends RatingBaseActivity
{

	// ------------------------
	// Lifecycle Methods
	// ------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The action bar API exists only from API level 11, and getActionBar can still return null
		// when the window has no action bar, hence both checks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}

		// Starts empty so the format call below still has a version argument if the package lookup
		// throws.
		String appVersion = "";
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		// The year is read on every creation, from the device clock.
		Calendar today = new GregorianCalendar();
		int currentYear = today.get(Calendar.YEAR);
		// The format string receives two arguments in this order: the version name, then the year.
		setInfoText(R.id.textViewAboutAppInfo,
				getResources().getString(R.string.about_dialog_app_info_data, appVersion,
						currentYear));
		setInfoText(R.id.textViewAboutDeveloperInfo,
				getResources().getString(R.string.about_activity_developer_info_data));

	}

	// -----------------------
	// Helper Methods
	// -----------------------

	private void setInfoText(int textViewInfoId, String text)
	{
		// Parses the string as HTML and passes the styled result to Utils.setClickableText, so
		// links in the text can be tapped. The id must belong to a TextView in activity_about.
		TextView textInfo = (TextView) findViewById(textViewInfoId);
		CharSequence htmlText = Utils.fromHtml(text);
		Utils.setClickableText(textInfo, htmlText);
	}

	// -----------------------
	// Callbacks
	// -----------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		switch (item.getItemId()) {
		// Up navigation simply finishes this activity, returning to whatever started it.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
}
