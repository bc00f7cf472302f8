/*
 * Generic Gson-mapped envelope holding an error, a result of type T and a success flag, with value
 * equality over all three.
 */
package io.bravovia.api.models

import com.google.gson.annotations.SerializedName

internal class Response2<T>(
        @SerializedName("error") val error: Any? = null,
        @SerializedName("result") val result: T? = null,
        @SerializedName("success") val success: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The type argument is not checked, so a Response2<String> and a Response2<Int> with equal
        // fields compare equal.
        if (other !is Response2<*>) return false

        if (error != other.error) return false
        if (result != other.result) return false
        if (success != other.success) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields count as 0: null error, null result and success true give 31 * (31 * 0 + 0)
        // + 1 = 1.
        var result1 = error?.hashCode() ?: 0
        result1 = 31 * result1 + (result?.hashCode() ?: 0)
        result1 = 31 * result1 + (if (success) 1 else 0)
        return result1
    }

    override fun toString(): String {
        // The printed label is "Response", without the 2.
        return "Response(error=$error, result=$result, success=$success)"
    }
}
