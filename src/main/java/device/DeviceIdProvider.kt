package device

import android.content.Context
import android.provider.Settings

object DeviceIdProvider {
    /** The device's Android id; null where the system has none. */
    fun getDeviceId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
