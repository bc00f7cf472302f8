/*
 * Converts a Long to and from a zero-padded binary string of a fixed width, logging to the console
 * instead of throwing when the width does not fit.
 */
package com.inmobi.cmp.core.model.encoder.field

import com.inmobi.cmp.core.error.ErrorLogger
import com.inmobi.cmp.core.error.ErrorLoggerLevel
import com.inmobi.cmp.model.ChoiceError

object LongEncoder {


    fun encode(value: Long, decimalSize: Int): String {
        val bits = value.toString(2)
        // A value that needs more bits than decimalSize, such as 16 with size 4 ("10000"), is
        // logged and replaced by decimalSize spaces.
        return if (bits.length > decimalSize) {
            ErrorLogger.log(ChoiceError.ENCODE_NUM_BIT_ERROR, level = ErrorLoggerLevel.CONSOLE)
            "".padStart(decimalSize)
        } else {
            // Padding uses zeros, so 5 with size 4 gives "0101".
            bits.padStart(decimalSize, '0')
        }
    }

    fun decode(bitField: String, decimalSize: Int): Long {
        if (decimalSize != bitField.length) {
            ErrorLogger.log(ChoiceError.ENCODE_INVALID_BIT_LENGTH, level = ErrorLoggerLevel.CONSOLE)
            return -1
        }
        return java.lang.Long.parseLong(bitField, 2)
    }
}
