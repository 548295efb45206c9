/*
 * Base for activities that ask for a rating: each start while the app is unrated bumps a counter
 * in the package-named SharedPreferences file and opens the rating screen when it reads 10, and
 * the options menu gains Rate and More Apps entries. Subclasses that override onStart must call
 * super to keep the counting.
 */
package quanovex.biz.vmsoftlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import quanovex.biz.resources.ResourceIds;
import quanovex.biz.vmsoftlib.util.Utils;

public abstract class RatingBaseActivity extends Activity {

    private String appName;

    @Override
    protected void onStart() {
        super.onStart();

        int appNameRes = getApplicationInfo().labelRes;
        appName = getResources().getString(appNameRes);

        SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean isRated = settings.getBoolean("rating_is_rated", false);
        // Trace from a fresh install: starts one to ten read 0 to 9, the eleventh reads 10 and
        // prompts, and later starts read 11 and up, so the prompt fires once unless RatingActivity
        // resets the counter.
        int ratingCounter = settings.getInt("rating_show_counter", 0);

        // Prompt for a rating on the tenth start while the app is not rated yet
        if(!isRated && ratingCounter == 10) {
            Utils.openRatingScreen(this, appName);
        }

        // Once the app is rated the counter stops changing.
        if(!isRated) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("rating_show_counter", ratingCounter + 1);
            editor.apply();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, ResourceIds.ViewIds.action_rate, 1000, ResourceIds.StringResources.action_rate);
        menu.add(Menu.NONE, ResourceIds.ViewIds.action_more_apps, 1000, ResourceIds.StringResources.more_apps);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rslt = true;

        if(item.getItemId() == ResourceIds.ViewIds.action_more_apps) {
            Utils.openDeveloperPage(this);
        }
        else if(item.getItemId() == ResourceIds.ViewIds.action_rate) {
            Utils.openRatingScreen(this, appName);
        }
        else {
            rslt = super.onOptionsItemSelected(item);
        }

        return rslt;
    }

}
