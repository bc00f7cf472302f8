/*
 * Converts a boolean to the bit "1" or "0"; decoding treats anything but "1" as false.
 */
package com.inmobi.cmp.core.model.encoder.field

class BooleanEncoder {

    companion object {

        fun encode(input: Boolean): String {
            return if (input) "1" else "0"
        }

        fun decode(input: String): Boolean {
            return input == "1"
        }
    }
}
