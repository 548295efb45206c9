/*
 * Carries the settings for a rating prompt (the app's identity and version, the starting and
 * threshold ratings, and the button mode) between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order and with the same
 * types, or later fields are read from the wrong bytes. CREATOR lets the platform rebuild
 * instances from a Parcel. createFromApplication fills the app fields from the given
 * ApplicationInfo and the PackageManager's package data.
 */
package com.sylevel.feedback.ui.rating.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.core.content.pm.PackageInfoCompat

data class RatingProperties (
    val appToken: String?,
    val appPackageName: String?,
    @DrawableRes val appIcon: Int,
    val appName: String?,
    val appVersionName: String?,
    val appVersionCode: Long,
    val initialRating: Float,
    val thresholdRating: Float,
    val showOnlyCancelButton: Boolean
): Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; the boolean comes back from a
     * byte, and any nonzero byte counts as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appToken)
        parcel.writeString(appPackageName)
        parcel.writeInt(appIcon)
        parcel.writeString(appName)
        parcel.writeString(appVersionName)
        parcel.writeLong(appVersionCode)
        parcel.writeFloat(initialRating)
        parcel.writeFloat(thresholdRating)
        // Stores 1 or 0, matching the != 0 check in the Parcel constructor.
        parcel.writeByte(if (showOnlyCancelButton) 1 else 0)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<RatingProperties> {
        override fun createFromParcel(parcel: Parcel): RatingProperties {
            return RatingProperties(parcel)
        }

        override fun newArray(size: Int): Array<RatingProperties?> {
            return arrayOfNulls(size)
        }

        fun createFromApplication(context: Context, appToken: String?, applicationInfo: ApplicationInfo,
                                  initialRating: Float, thresholdRating: Float,
                                  showOnlyCancelButton: Boolean): RatingProperties {
            // A labelRes of 0 means no label resource, so appName stays null instead of resolving
            // resource id 0.
            val appName: String? = if (applicationInfo.labelRes != 0) {
                context.getString(applicationInfo.labelRes)
            } else {
                null
            }
            // Flags 0 ask for basic package data only, which is enough for versionName and the
            // version code; getPackageInfo throws NameNotFoundException if the package is not
            // found.
            val packageInfo = context.packageManager.
                getPackageInfo(applicationInfo.packageName, 0)
            // getLongVersionCode returns the full long version code on every API level, not only
            // the int versionCode.
            return RatingProperties(appToken,
                applicationInfo.packageName,
                applicationInfo.icon,
                appName,
                packageInfo.versionName,
                PackageInfoCompat.getLongVersionCode(packageInfo),
                initialRating,
                thresholdRating,
                showOnlyCancelButton)
        }
    }
}
