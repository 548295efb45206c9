package utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object DrawableConverter {
    /** Opens the app's details screen in the system settings; its result comes under requestCode. */
    fun openAppSettingsForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null)), requestCode)
    }
}
