package com.zoho.riq.meta.PlanMeta.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Holds whether postpaid is enabled and two limits kept as strings. These are parcelled in the
 * order the parcel constructor reads them, and the Value getters turn the strings into Ints.
 */
class PostpaidConfig() : Parcelable {
    var isEnabled: Boolean = false
    var maxACLimits: String? = null
    var maxRTCLimits: String? = null

    constructor(isEnabled: Boolean) : this() {
        this.isEnabled = isEnabled
    }

    constructor(parcel: Parcel) : this() {
        isEnabled = parcel.readByte() != 0.toByte()
        maxACLimits = parcel.readString()
        maxRTCLimits = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isEnabled) 1 else 0)
        parcel.writeString(maxACLimits)
        parcel.writeString(maxRTCLimits)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null string, or one that is not a whole number, gives 0, while "250" gives 250.
     */
    val maxACLimitsValue: Int
        get() = maxACLimits?.toIntOrNull() ?: 0

    /**
     * This follows the same rule as maxACLimitsValue, so a missing or non-numeric limit reads as
     * 0.
     */
    val maxRTCLimitsValue: Int
        get() = maxRTCLimits?.toIntOrNull() ?: 0

    companion object CREATOR : Parcelable.Creator<PostpaidConfig> {
        override fun createFromParcel(parcel: Parcel): PostpaidConfig {
            return PostpaidConfig(parcel)
        }

        override fun newArray(size: Int): Array<PostpaidConfig?> {
            return arrayOfNulls(size)
        }
    }


}
