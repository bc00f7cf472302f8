/*
 * Converts a Vector of vendor ids to and from a string of '0' and '1' characters that begins with
 * a max-id field and an encoding-type bit. decode handles both types. Type 1 reads a count of
 * entries, each a single id or a range, and sets each id; type 0 passes the next maxId characters
 * to FixedVectorEncoder, one bit per id. Either way decode stores the consumed length as
 * bitLength. encode always writes type 0, followed by one character for each id from 1 to maxId.
 */
package com.inmobi.cmp.core.model.encoder.field

import com.inmobi.cmp.core.model.Vector
import com.inmobi.cmp.core.model.encoder.BitLength
import com.inmobi.cmp.core.model.encoder.BitLengthProperties
import com.inmobi.cmp.core.model.encoder.EncodingError

class VendorVectorEncoder {
  companion object {
    private val TAG = VendorVectorEncoder::class.java.name

    /**
     * Builds range-type entries: an entry count, then for each list a flag, its first id and, when
     * the list does not have exactly one element, its second id as the end. So [5] becomes flag 0
     * and 5, while [5, 9] becomes flag 1, 5 and 9.
     */
    private fun buildRangeEncoding(ranges: MutableList<MutableList<Int>>): String {
      var encodedString = IntEncoder.encode(
        ranges.size, BitLength[BitLengthProperties.NUM_ENTRIES] ?: 0
      )

      ranges.forEach { range ->
        val isRangeEntry = range.size == 1
        encodedString += BooleanEncoder.encode(!isRangeEntry)
        encodedString += IntEncoder.encode(
          range[0], BitLength[BitLengthProperties.VENDOR_ID] ?: 0
        )

        if (!isRangeEntry) {
          encodedString += IntEncoder.encode(
            range[1], BitLength[BitLengthProperties.VENDOR_ID] ?: 0
          )
        }
      }
      return encodedString
    }

    private fun fail(error: String): Nothing {
      throw EncodingError(error)
    }

    fun decode(value: String): Vector {
      var cursor = 0
      val maxVendorIdEncoded = value.substring(
        cursor, BitLength[BitLengthProperties.MAX_ID] ?: 0
      )

      val maxVendorId = IntEncoder.decode(
        maxVendorIdEncoded, BitLength[BitLengthProperties.MAX_ID] ?: 0
      )
      cursor += (BitLength[BitLengthProperties.MAX_ID] ?: 0)

      // Only one character is read for the encoding type.
      val encodingTypeEncoded = value[cursor].toString()

      val encodingTypeEncodedInt = IntEncoder.decode(
        encodingTypeEncoded, BitLength[BitLengthProperties.ENCODING_TYPE] ?: 0
      )

      // Any decoded value other than 0 or 1 raises EncodingError.
      val encodingType: VectorEncodingType = when (encodingTypeEncodedInt) {
        0 -> VectorEncodingType.FIELD
        1 -> VectorEncodingType.RANGE
        else -> fail("$TAG: Too large value to encode into VectorEncodingType")
      }
      cursor += BitLength[BitLengthProperties.ENCODING_TYPE] ?: 0

      if (encodingType == VectorEncodingType.RANGE) {
        val vector = Vector()
        val numEntriesEncoded = value.substring(
          cursor, cursor + (BitLength[BitLengthProperties.NUM_ENTRIES] ?: 0)
        )
        val numEntries = IntEncoder.decode(
          numEntriesEncoded, BitLength[BitLengthProperties.NUM_ENTRIES] ?: 0
        )
        cursor += BitLength[BitLengthProperties.NUM_ENTRIES] ?: 0

        var j = 0
        while (j < numEntries) {
          j++
          val isIdRangeEncoded = value[cursor].toString()
          val isIdRange = BooleanEncoder.decode(isIdRangeEncoded)
          // The cursor advances by the SINGLE_OR_RANGE width, while the flag itself is read as one
          // character.
          cursor += BitLength[BitLengthProperties.SINGLE_OR_RANGE] ?: 0
          val startOrOnlyVendorIdEncoded = value.substring(
            cursor, cursor + (BitLength[BitLengthProperties.VENDOR_ID] ?: 0)
          )
          val startOrOnlyVendorId = IntEncoder.decode(
            startOrOnlyVendorIdEncoded, BitLength[BitLengthProperties.VENDOR_ID] ?: 0
          )
          cursor += BitLength[BitLengthProperties.VENDOR_ID] ?: 0

          if (!isIdRange) {
            vector.set(startOrOnlyVendorId)
          } else {
            val endVendorIdEncoded = value.substring(
              cursor, cursor + (BitLength[BitLengthProperties.VENDOR_ID] ?: 0)
            )
            val endVendorId = IntEncoder.decode(
              endVendorIdEncoded, BitLength[BitLengthProperties.VENDOR_ID] ?: 0
            )
            cursor += BitLength[BitLengthProperties.VENDOR_ID] ?: 0

            // The range is inclusive; when the end is below the start, the Kotlin range is empty
            // and no id is set.
            for (i in startOrOnlyVendorId..endVendorId) {
              vector.set(i)
            }
          }
        }

        // For range encoding, bitLength is the cursor position after the last entry.
        vector.bitLength = cursor

        return vector
      } else {
        // Field encoding uses exactly maxVendorId bits, one per id, so a maxId of 10 ends 10
        // characters after the type bit.
        val end = cursor + maxVendorId
        val vectorString = value.substring(cursor, end)
        val vector = FixedVectorEncoder.decode(vectorString, maxVendorId)
        vector.bitLength = end
        return vector
      }
    }

    fun encode(value: Vector): String {
      // The appended "0" is the field encoding type, so decode takes the field path for this
      // output.
      var bvStr = IntEncoder.encode(value.maxId, BitLength[BitLengthProperties.MAX_ID] ?: 0) + "0"
      // With maxId 0 the result is only the max-id field and the type bit, and no id bits follow.
      if (value.maxId == 0) {
        return bvStr
      }
      for (i in 1..value.maxId) {
        // The character at offset i-1 after the header stands for id i; a missing id and an id
        // mapped to false both write 0.
        bvStr += if (value.contains(i) && value[i] == true) "1" else "0"
      }

      return bvStr
    }
  }
}
