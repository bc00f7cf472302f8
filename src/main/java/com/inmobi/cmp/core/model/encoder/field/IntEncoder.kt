package com.inmobi.cmp.core.model.encoder.field

import com.inmobi.cmp.core.model.encoder.EncodingError

object IntEncoder {

    private val TAG = IntEncoder::class.java.name

    /**
     * Writes the value in binary, left-padded with zeros to numBits; a negative value or one that
     * needs more than numBits bits fails.
     */
    fun encode(value: Long, numBits: Int): String {
        val bits = value.toString(2)
        if (value < 0 || bits.length > numBits) {
            throw EncodingError("$TAG: $value too large to encode into $numBits bits")
        }
        return bits.padStart(numBits, '0')
    }
}
