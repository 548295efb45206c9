/*
 * Carries the app identity, rating, vendor details, header visibility, content padding and
 * optional texts for the feedback screen, and lets them travel between Android components as a
 * Parcelable. The parcel constructor reads the fields back in the same order that writeToParcel
 * writes them, and CREATOR exposes that constructor to the framework. Two companion factories
 * build instances: one copies the app identity from RatingProperties, and the other reads the
 * label and version through the package manager.
 */
package com.sylevel.feedback.ui.feedback.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.pm.PackageInfoCompat
import com.sylevel.feedback.ui.rating.data.RatingProperties

/**
 * appRating is private, so callers can't read it; inside this class only writeToParcel uses it.
 */
data class FeedbackProperties(
    val appToken: String?,
    val appPackageName: String?,
    val appName: String?,
    val appVersionName: String?,
    val appVersionCode: Long,
    private val appRating: Float,
    val appVendorName: String?,
    val appVendorPrivacyPolicyUrl: String?,
    val headerVisible: Boolean,
    val contentPaddingLeft: Int,
    val contentPaddingTop: Int,
    val contentPaddingRight: Int,
    val contentPaddingBottom: Int,
    val titleText: String? = null,
    val commentHint: String? = null,
    val emailHint: String? = null
) : Parcelable {

    /**
     * Reads each value in the same order and with the same type as writeToParcel. Reordering,
     * adding or removing a field on one side only would shift every later value, so both sides
     * must change together.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appToken)
        parcel.writeString(appPackageName)
        parcel.writeString(appName)
        parcel.writeString(appVersionName)
        parcel.writeLong(appVersionCode)
        parcel.writeFloat(appRating)
        parcel.writeString(appVendorName)
        parcel.writeString(appVendorPrivacyPolicyUrl)
        // The Boolean is stored as byte 1 or 0, which the parcel constructor turns back into true
        // for any nonzero byte.
        parcel.writeByte(if (headerVisible) 1 else 0)
        parcel.writeInt(contentPaddingLeft)
        parcel.writeInt(contentPaddingTop)
        parcel.writeInt(contentPaddingRight)
        parcel.writeInt(contentPaddingBottom)
        // The three optional texts are written even when null, so the reader still consumes
        // exactly three strings at the end.
        parcel.writeString(titleText)
        parcel.writeString(commentHint)
        parcel.writeString(emailHint)
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android's Parcelable
     * machinery looks up on this class.
     */
    companion object CREATOR : Parcelable.Creator<FeedbackProperties> {

        override fun createFromParcel(parcel: Parcel): FeedbackProperties {
            return FeedbackProperties(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, as Parcelable.Creator
         * allows.
         */
        override fun newArray(size: Int): Array<out FeedbackProperties?> {
            return arrayOfNulls(size)
        }

        /**
         * Copies only the app token, package, name and version from the rating data. The rating
         * becomes 0, the vendor name and privacy policy URL become null, and the three texts keep
         * their null defaults.
         */
        fun fromRatingProperties(
            ratingProperties: RatingProperties,
            headerVisible: Boolean,
            contentPaddingLeft: Int,
            contentPaddingTop: Int,
            contentPaddingRight: Int,
            contentPaddingBottom: Int
        ): FeedbackProperties {
            return FeedbackProperties(
                ratingProperties.appToken,
                ratingProperties.appPackageName,
                ratingProperties.appName,
                ratingProperties.appVersionName,
                ratingProperties.appVersionCode,
                0f,
                null,
                null,
                headerVisible,
                contentPaddingLeft,
                contentPaddingTop,
                contentPaddingRight,
                contentPaddingBottom
            )
        }

        fun fromApplicationInfo(
            context: Context,
            appToken: String?,
            applicationInfo: ApplicationInfo,
            appRating: Float,
            appVendorName: String?,
            appVendorPrivacyPolicyUrl: String?,
            headerVisible: Boolean,
            contentPaddingLeft: Int,
            contentPaddingTop: Int,
            contentPaddingRight: Int,
            contentPaddingBottom: Int
        ): FeedbackProperties {
            // A labelRes of 0 means there is no label resource, so appName stays null. Otherwise
            // the label is resolved through the resources of the passed context.
            val appName = applicationInfo.labelRes.takeIf { it != 0 }?.run {
                context.getString(applicationInfo.labelRes)
            }
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // this method does not catch it.
            val packageInfo = context.packageManager.getPackageInfo(applicationInfo.packageName, 0)
            return FeedbackProperties(
                appToken,
                applicationInfo.packageName,
                appName,
                packageInfo.versionName,
                PackageInfoCompat.getLongVersionCode(packageInfo),
                appRating,
                appVendorName,
                appVendorPrivacyPolicyUrl,
                headerVisible,
                contentPaddingLeft,
                contentPaddingTop,
                contentPaddingRight,
                contentPaddingBottom
            )
        }
    }
}
