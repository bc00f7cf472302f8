/*
 * Gson-mapped partner entry whose equality and hash are defined by extras and id together.
 */
package io.bravovia.api.models

import com.google.gson.annotations.SerializedName
import io.bravovia.models.Extras

/**
 * Both properties are var, so changing one after the object is stored in a hash set or used as a
 * map key changes its hash.
 */
internal class Partner(
    @SerializedName("extras") var extras: Extras,
    @SerializedName("id") var id: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Partner) return false

        if (extras != other.extras) return false
        if (id != other.id) return false

        return true
    }

    /**
     * Extras hash 2 and id hash 3 give 31 * 2 + 3 = 65.
     */
    override fun hashCode(): Int {
        var result = extras.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "Partner(extras=$extras, id=$id)"
    }
}
