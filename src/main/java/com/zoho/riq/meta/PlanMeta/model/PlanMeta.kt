/*
 * Gathers a plan's state: its flags and limits, one AddOnCredit per credit type, the
 * IntegServicePlanInfo list and an optional PostpaidConfig. writeToParcel and the parcel
 * constructor move these fields in the same order, and nested objects go through their own parcel
 * code. noCreditsToUse reads the credit map together with postpaidConfig to decide whether a
 * credit type is used up.
 */
package com.zoho.riq.meta.PlanMeta.model

import android.os.Parcel
import android.os.Parcelable

class PlanMeta() : Parcelable {
    var planName: String? = null
    var planId: String? = null
    var expired = false
    var trialEnabled = false
    var isExtentedTrialSupported = false
    var planRemainingDays: Int? = null
    var isPreviouslyPaid = false
    var paid = false
    var paymentsUrl: String? = null
    /**
     * It starts as false, but unparcelling can set it to null.
     */
    var storeAccessAllowed: Boolean? = false
    var maxStopsPerRoute: Int? = null
    var supportedFeatures: ArrayList<String>? = null
    /**
     * Keyed by type, so each type holds at most one credit.
     */
    var addOnCredits: MutableMap<AddOnCreditType, AddOnCredit> = HashMap()

    // For Integserviceplaninfo
    var integServicePlanInfos: List<IntegServicePlanInfo> = mutableListOf()

    var postpaidConfig: PostpaidConfig? = null
    var postpaidEnabled = false

    constructor(parcel: Parcel) : this() {
        planName = parcel.readString()
        planId = parcel.readString()
        expired = parcel.readByte() != 0.toByte()
        trialEnabled = parcel.readByte() != 0.toByte()
        isExtentedTrialSupported = parcel.readByte() != 0.toByte()
        planRemainingDays = parcel.readValue(Int::class.java.classLoader) as? Int
        isPreviouslyPaid = parcel.readByte() != 0.toByte()
        paid = parcel.readByte() != 0.toByte()
        paymentsUrl = parcel.readString()
        storeAccessAllowed = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        maxStopsPerRoute = parcel.readValue(Int::class.java.classLoader) as? Int
        supportedFeatures = parcel.createStringArrayList()
        // The count comes first so the loop knows how many type-name and credit pairs follow.
        val creditCount = parcel.readInt()
        addOnCredits = HashMap()
        for (i in 0 until creditCount) {
            // A null name throws NullPointerException, and an unknown name throws
            // IllegalArgumentException.
            val key = AddOnCreditType.valueOf(parcel.readString()!!)
            // Unparcelling each credit also runs its isExhausted setter, which stores the flag for
            // address and route credits.
            val value = parcel.readParcelable<AddOnCredit>(AddOnCredit::class.java.classLoader)
            (addOnCredits as HashMap<AddOnCreditType, AddOnCredit>)[key] = value!!
        }
        // A null list read back becomes an empty list, so the field is never null.
        integServicePlanInfos = parcel.createTypedArrayList(IntegServicePlanInfo.CREATOR) ?: mutableListOf()
        // writeParcelable accepts null, so an absent config round-trips as null.
        postpaidConfig = parcel.readParcelable(PostpaidConfig::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(planName)
        parcel.writeString(planId)
        parcel.writeByte(if (expired) 1 else 0)
        parcel.writeByte(if (trialEnabled) 1 else 0)
        parcel.writeByte(if (isExtentedTrialSupported) 1 else 0)
        parcel.writeValue(planRemainingDays)
        parcel.writeByte(if (isPreviouslyPaid) 1 else 0)
        parcel.writeByte(if (paid) 1 else 0)
        parcel.writeString(paymentsUrl)
        parcel.writeValue(storeAccessAllowed)
        parcel.writeValue(maxStopsPerRoute)
        parcel.writeStringList(supportedFeatures)
        parcel.writeInt(addOnCredits.size)
        for ((key, value) in addOnCredits) {
            parcel.writeString(key.name)
            parcel.writeParcelable(value, flags)
        }
        parcel.writeTypedList(integServicePlanInfos)
        parcel.writeParcelable(postpaidConfig, flags)
    }

    /**
     * For example, with the type absent the result is false. With postpaid enabled it is false.
     * With the config null or disabled, 0 standard credits and null free credits, it is true. With
     * 5 free credits it is false again.
     */
    fun noCreditsToUse(type: AddOnCreditType): Boolean {
        val credits = addOnCredits[type]
        return credits?.let {
            (postpaidConfig?.isEnabled != true && it.totalPrepaidAvailableCredits == 0)
        } ?: false
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlanMeta> {
        override fun createFromParcel(parcel: Parcel): PlanMeta {
            return PlanMeta(parcel)
        }

        override fun newArray(size: Int): Array<PlanMeta?> {
            return arrayOfNulls(size)
        }
    }


}
