/*
 * Writes a Vector as one bit per id from 1 to maxId and reads such a string back, so bit position
 * i-1 holds id i.
 */
package com.inmobi.cmp.core.model.encoder.field

import com.inmobi.cmp.core.model.Vector
import com.inmobi.cmp.core.model.encoder.EncodingError

class FixedVectorEncoder {

    companion object {

        private val TAG = FixedVectorEncoder::class.java.name

        @Throws(EncodingError::class)
        private fun fail(msg: String): Nothing {
            throw EncodingError(msg)
        }

        fun encode(input: Vector, maxId: Int): String {
            if (input.size() > maxId) {
                fail("$TAG: bitfield encoding length mismatch")
            }
            var bits = ""
            // Ids absent from the vector write "0": with ids {1, 3} and maxId 4 the result is
            // "1010", and maxId 0 gives an empty string.
            for (i in 1..maxId) {
                bits += BooleanEncoder.encode(input[i] ?: false)
            }
            return bits
        }

        fun decode(input: String, maxId: Int): Vector {
            if (input.length != maxId) {
                fail("$TAG: bitfield encoding length mismatch")
            }
            val vector = Vector()
            for (i in 1..maxId) {
                if (BooleanEncoder.decode(input[i - 1].toString())) {
                    vector.set(i)
                }
            }
            // The decoded vector's bitLength records the field width, which equals maxId after the
            // check above.
            vector.bitLength = input.length
            return vector
        }
    }
}
