/*
 * Parcelable record of one disclosure's five text fields, so it can be written into a Parcel or
 * Bundle and rebuilt.
 */
package com.inmobi.cmp.presentation.components

import android.os.Parcel
import android.os.Parcelable

data class DisclosureInfo(
    val name: String = "",
    val type: String = "",
    val maxAge: String = "",
    val domain: String = "",
    val purposes: String = ""
) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them: name, type, maxAge, domain,
     * purposes. Changing one order without the other shifts values between fields. A null string
     * read back becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(maxAge)
        parcel.writeString(domain)
        parcel.writeString(purposes)
    }

    /**
     * Android looks up the static CREATOR field to rebuild instances, so the companion must keep
     * this name.
     */
    companion object CREATOR : Parcelable.Creator<DisclosureInfo> {
        override fun createFromParcel(parcel: Parcel): DisclosureInfo {
            return DisclosureInfo(parcel)
        }

        override fun newArray(size: Int): Array<DisclosureInfo?> {
            return arrayOfNulls(size)
        }
    }
}
