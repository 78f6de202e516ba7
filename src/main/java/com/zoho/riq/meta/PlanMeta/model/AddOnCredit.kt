/*
 * Models one kind of add-on credit, with its standard, free, prepaid and postpaid counts, and
 * moves it through a Parcel in one fixed field order that the parcel constructor reads back. It
 * also builds display text from the postpaid figures. Setting isExhausted writes the flag through
 * SharedPrefUtil, but only for address and route credits.
 */
package com.zoho.riq.meta.PlanMeta.model

import android.os.Parcel
import android.os.Parcelable
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.SharedPrefUtil

class AddOnCredit() : Parcelable {
    var id: String = ""
    var type: AddOnCreditType = AddOnCreditType.ADDRESS_CREDITS
    var stdAvailableCredits: Int = 0
    var freeAvailableCredits: Int? = null
    var postpaidCreditsUsed: Int? = null
    var prepaidCreditsAvailable: Int = 0
    var postpaidCreditsAvailable: Int? = null
    var postpaidThreshold: String? = null

    // -------------POSTPAID--------------------------------
    var isExhausted: Boolean = false
        set(value) {
            // Every assignment runs updateIsExhaustedState, including the one made while
            // unparcelling. The initializer above sets the field directly, so a new object writes
            // nothing.
            field = value
            updateIsExhaustedState()
        }
    // -------------/POSTPAID--------------------------------

    constructor(id: String, type: AddOnCreditType, credit: Int) : this() {
        this.id = id
        this.type = type
        stdAvailableCredits = credit
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        // A null name falls back to ADDRESS_CREDITS, and a name matching no constant makes valueOf
        // throw.
        type = AddOnCreditType.valueOf(parcel.readString() ?: "ADDRESS_CREDITS")
        stdAvailableCredits = parcel.readInt()
        // readValue pairs with writeValue, so a null count stays null rather than becoming 0.
        freeAvailableCredits = parcel.readValue(Int::class.java.classLoader) as? Int
        postpaidCreditsUsed = parcel.readValue(Int::class.java.classLoader) as? Int
        prepaidCreditsAvailable = parcel.readInt()
        postpaidCreditsAvailable = parcel.readValue(Int::class.java.classLoader) as? Int
        postpaidThreshold = parcel.readString()
        // This is read after type so the setter picks the preference key of the unparcelled type.
        isExhausted = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type.name)
        parcel.writeInt(stdAvailableCredits)
        parcel.writeValue(freeAvailableCredits)
        parcel.writeValue(postpaidCreditsUsed)
        parcel.writeInt(prepaidCreditsAvailable)
        parcel.writeValue(postpaidCreditsAvailable)
        parcel.writeString(postpaidThreshold)
        parcel.writeByte(if (isExhausted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, 40 standard credits with freeAvailableCredits null gives 40, and with 5 free
     * gives 45.
     */
    val totalPrepaidAvailableCredits: Int
        get() = stdAvailableCredits + (freeAvailableCredits ?: 0)

    fun Long.formatUsingAbbreviation(): String {
        return AppUtil.getFormatedNumberTwoDecimalPlaces(this)
    }

    val postpaidCreditDisplayText: String
        get() {
            // A null postpaidCreditsAvailable gives an empty string, so the result can be just "
            // (threshold)" or "".
            val postpaidAvailableCreditsStr = postpaidCreditsAvailable?.let { it.toLong().formatUsingAbbreviation() } ?: ""

            // When exactly zero postpaid credits remain, the threshold is left out.
            if(postpaidCreditsAvailable == 0) {
                return postpaidAvailableCreditsStr
            }
            return postpaidThreshold?.let { postpaidAvailableCreditsStr +" ("+it+")" } ?: postpaidAvailableCreditsStr // No I18N
        }

    private fun updateIsExhaustedState() {
        when (type) {
            // Only these two types store the flag, and USER_CREDITS and TRACKER_CREDITS store
            // nothing.
            AddOnCreditType.ADDRESS_CREDITS -> SharedPrefUtil.put(Constants.RECORD_CREDITS_EXHAUSTED_PREF, isExhausted)
            AddOnCreditType.ROUTE_CREDITS -> SharedPrefUtil.put(Constants.ROUTE_CREDITS_EXHAUSTED_PREF, isExhausted)
            else -> {}
        }
    }

    companion object CREATOR : Parcelable.Creator<AddOnCredit> {
        override fun createFromParcel(parcel: Parcel): AddOnCredit {
            return AddOnCredit(parcel)
        }

        override fun newArray(size: Int): Array<AddOnCredit?> {
            return arrayOfNulls(size)
        }
    }


}
