/*
 * Shows the rating prompt for the app whose name and package arrive as intent extras, and records
 * the choice in the SharedPreferences file named after that package, the file RatingBaseActivity
 * reads on each start. Rate opens the app page and marks the app rated, Remind Me Later sets the
 * counter back to zero, Needs Work opens a support mail, and every button then closes the
 * activity.
 */
package quanovex.biz.vmsoftlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import quanovex.biz.resources.ResourceIds;
import quanovex.biz.vmsoftlib.util.Utils;

public class RatingActivity extends Activity implements View.OnClickListener {

    private String appName;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutIds.rating_dialog_layout);

        Intent launchIntent = getIntent();
        // Both extras must be set by the caller; packageName names the preferences file, so it has
        // to match the package whose counter should change.
        appName = launchIntent.getStringExtra("northwind.example.applib.AppName");
        packageName = launchIntent.getStringExtra("northwind.example.applib.AppPackage");
        // Must run after setContentView, since it looks up the message view in the inflated
        // layout.
        updateDialogText();

        ((Button)findViewById(ResourceIds.ViewIds.buttonNo)).setOnClickListener(this);
        ((Button)findViewById(ResourceIds.ViewIds.buttonRate)).setOnClickListener(this);
        ((Button)findViewById(ResourceIds.ViewIds.buttonRemindMeLater)).setOnClickListener(this);
        ((Button)findViewById(ResourceIds.ViewIds.buttonNeedsWork)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ResourceIds.ViewIds.buttonRate) {
            Utils.openAppPage(this, packageName);
            SharedPreferences settings = getSharedPreferences(packageName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("rating_is_rated", true);
            editor.apply();
        }
        else if(view.getId() == ResourceIds.ViewIds.buttonRemindMeLater) {
            // With the counter back at 0, RatingBaseActivity prompts again once it reads 10, which
            // is after ten more starts.
            resetRatingCounter();
        }
        else if(view.getId() == ResourceIds.ViewIds.buttonNeedsWork) {
            sendSupportMail();
        }

        // The No button, and any other id, has no branch of its own and only closes, leaving the
        // preferences as they are.
        finish();
    }

    private void updateDialogText() {
        setTitle(String.format(getResources().getString(ResourceIds.StringResources.app_rating_dialog_title), appName));
        ((TextView)findViewById(ResourceIds.ViewIds.textViewDialogMessage)).setText(
                String.format(getResources().getString(ResourceIds.StringResources.app_rating_dialog_content), appName));
    }

    private void sendSupportMail() {
        String subject = String.format(getResources().getString(ResourceIds.StringResources.support_mail_subject), appName);
        Utils.sendEmail(this, new String[]{"support@helpdesk.example"}, subject);
    }

    private void resetRatingCounter() {
        SharedPreferences settings = getSharedPreferences(packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("rating_show_counter", 0);
        editor.apply();
    }
    
}
