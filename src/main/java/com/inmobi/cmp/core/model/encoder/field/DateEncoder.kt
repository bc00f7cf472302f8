/*
 * Stores a time value in units of 100 as a fixed-width bit string, so 12345 encodes as 123 and
 * decodes back to 12300.
 */
package com.inmobi.cmp.core.model.encoder.field

import com.inmobi.cmp.core.model.encoder.EncodingError

class DateEncoder {

    companion object {

        private val TAG = DateEncoder::class.java.name

        @Throws(EncodingError::class)
        private fun fail(msg: String): Nothing {
            throw EncodingError(msg)
        }

        fun encode(time: Long, decimalSize: Int): String {
            return IntEncoder.encode(time / 100, decimalSize)
        }

        fun decode(bitField: String, decimalSize: Int): Long {
            // A width mismatch throws here, where LongEncoder alone would only log and return -1.
            if (decimalSize != bitField.length) {
                fail("$TAG: invalid bit length")
            }
            return LongEncoder.decode(bitField, decimalSize).toLong() * 100
        }
    }
}
