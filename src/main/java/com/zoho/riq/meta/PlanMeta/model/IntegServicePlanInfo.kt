/*
 * Holds a service's serviceName and orgID, with an optional paid flag and plan name. It writes
 * them into a Parcel in a fixed order that the parcel constructor must read in the same order.
 */
package com.zoho.riq.meta.PlanMeta.model

import android.os.Parcel
import android.os.Parcelable

class IntegServicePlanInfo() : Parcelable {
    var serviceName: String = ""
    var orgID: String = ""
    var isPaid: Boolean? = null
    var planName: String? = null

    constructor(name: String, id: String) : this() {
        serviceName = name
        orgID = id
    }

    constructor(parcel: Parcel) : this() {
        // Null strings are read back as "", so the non-null fields never hold null.
        serviceName = parcel.readString() ?: ""
        orgID = parcel.readString() ?: ""
        // This pairs with writeValue in writeToParcel, so an unknown isPaid stays null instead of
        // becoming false.
        isPaid = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        planName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serviceName)
        parcel.writeString(orgID)
        parcel.writeValue(isPaid)
        parcel.writeString(planName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IntegServicePlanInfo> {
        override fun createFromParcel(parcel: Parcel): IntegServicePlanInfo {
            return IntegServicePlanInfo(parcel)
        }

        override fun newArray(size: Int): Array<IntegServicePlanInfo?> {
            return arrayOfNulls(size)
        }
    }


}
