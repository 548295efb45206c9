/*
 * Holds the fields of an accepted-invitation reply as Gson maps them from the listed JSON keys,
 * and lets the object pass between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must use the same field order: one long, three strings, then two ints.
 */
package quanovex.biz.tictactoe.online.data.invites

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AcceptInvitationRequestResponse(
    @Expose
    @SerializedName("invitation_id")
    val invitationId: Long,

    @Expose
    @SerializedName("player_id")
    val playerId: String,

    @Expose
    @SerializedName("player_push_token")
    val playerPushToken: String,

    @Expose
    @SerializedName("player_name")
    val playerName: String,

    @Expose
    @SerializedName("board_size")
    val boardSize: Int,

    @Expose
    @SerializedName("message_type")
    private val messageType: Int
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null string read back becomes
     * an empty string, which fits the non-null properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt()
    )

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(invitationId)
        parcel.writeString(playerId)
        parcel.writeString(playerPushToken)
        parcel.writeString(playerName)
        parcel.writeInt(boardSize)
        parcel.writeInt(messageType)
    }

    /**
     * The name CREATOR is what Android's Parcelable mechanism looks for when rebuilding instances.
     */
    companion object CREATOR : Parcelable.Creator<AcceptInvitationRequestResponse> {
        override fun createFromParcel(parcel: Parcel): AcceptInvitationRequestResponse {
            return AcceptInvitationRequestResponse(parcel)
        }

        override fun newArray(size: Int): Array<AcceptInvitationRequestResponse?> {
            return arrayOfNulls(size)
        }
    }
}
