package permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {

    private fun deniedPermissions(context: Context) =
        context.getSharedPreferences("permissions.denied", Context.MODE_PRIVATE)

    /**
     * True when the permission was denied before and the system no longer shows its prompt (it
     * offers an explanation only while the prompt can still be shown), so only the app's
     * settings screen can grant it.
     */
    fun shouldOpenSettings(activity: Activity, permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED &&
                deniedPermissions(activity).getBoolean(permission, false) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    fun onPermissionDenied(activity: Activity, permission: String) {
        deniedPermissions(activity).edit().putBoolean(permission, true).apply()
    }

    fun hasPushPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
}
