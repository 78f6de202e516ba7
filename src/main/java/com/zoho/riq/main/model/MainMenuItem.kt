/*
 * Holds a menu entry's ID, name, type, icon and category, all nullable, and makes it Parcelable so
 * it can pass through an Intent or Bundle. The no-argument constructor leaves every field null,
 * the others fill some, and CREATOR rebuilds an item from a parcel.
 */
package com.zoho.riq.main.model

import android.os.Parcel
import android.os.Parcelable

class MainMenuItem():Parcelable {

    var mainMenuItemID: Long? = null
    var mainMenuItemName: String? = null
    var mainMenuItemType: String? = null
    var mainMenuItemIcon: Int? = null
    var mainMenuItemCategory: String? = null

    /**
     * Reads in the exact order writeToParcel writes: ID, name, icon, type, category; changing one
     * side without the other shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        mainMenuItemID = parcel.readValue(Long::class.java.classLoader) as? Long
        mainMenuItemName = parcel.readString()
        mainMenuItemIcon = parcel.readValue(Int::class.java.classLoader) as? Int
        mainMenuItemType = parcel.readString()
        mainMenuItemCategory = parcel.readString()
    }

    /**
     * Icon and category stay null here.
     */
    constructor(mainMenuItemID: Long, mainMenuItemName: String, mainMenuItemType: String): this(){
        this.mainMenuItemID = mainMenuItemID
        this.mainMenuItemName = mainMenuItemName
        this.mainMenuItemType = mainMenuItemType
    }

    constructor(mainMenuItemID: Long, mainMenuItemName: String, mainMenuItemType: String, mainMenuItemIcon: Int): this(){
        this.mainMenuItemID = mainMenuItemID
        this.mainMenuItemName = mainMenuItemName
        this.mainMenuItemType = mainMenuItemType
        this.mainMenuItemIcon = mainMenuItemIcon
    }

    /**
     * writeValue, unlike a primitive write, records nulls, so a null ID and icon survive the round
     * trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(mainMenuItemID)
        parcel.writeString(mainMenuItemName)
        parcel.writeValue(mainMenuItemIcon)
        parcel.writeString(mainMenuItemType)
        parcel.writeString(mainMenuItemCategory)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MainMenuItem> {
        override fun createFromParcel(parcel: Parcel): MainMenuItem {
            return MainMenuItem(parcel)
        }

        override fun newArray(size: Int): Array<MainMenuItem?> {
            return arrayOfNulls(size)
        }
    }

}
