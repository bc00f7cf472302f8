/*
 * Converts purpose restrictions between a PurposeRestrictionVector and a string of '0' and '1'
 * characters. The string is made of fixed-width integer fields whose widths come from the
 * BitLength table. decode walks the string with one cursor: first a restriction count, then for
 * each restriction its purpose id, its restriction type and a count of vendor entries. Each entry
 * holds either one vendor id or an inclusive start–end range, and decode stores the number of
 * characters it consumed as bitLength. encode writes the same layout from the vector's hashed
 * keys, packing each restriction's sorted vendor ids into runs of consecutive ids.
 */
package com.inmobi.cmp.core.model.encoder.field

import com.inmobi.cmp.core.model.PurposeRestriction
import com.inmobi.cmp.core.model.PurposeRestrictionVector
import com.inmobi.cmp.core.model.RestrictionType
import com.inmobi.cmp.core.model.encoder.BitLength
import com.inmobi.cmp.core.model.encoder.BitLengthProperties
import com.inmobi.cmp.core.model.encoder.EncodingError
import com.inmobi.cmp.core.model.gvl.GVL

class PurposeRestrictionVectorEncoder {
  companion object {

    private val TAG = PurposeRestrictionVectorEncoder::class.java.name

    /**
     * Declared to return Nothing, so callers can use it where a value is expected; it always
     * throws EncodingError.
     */
    private fun fail(error: String): Nothing {
      throw EncodingError(error)
    }

    fun decode(encodedString: String, gvl: GVL = GVL()): PurposeRestrictionVector {
      val prVector = PurposeRestrictionVector(gvl)

      var cursor = 0

      // The cursor is still 0 here, so the end index equals the field width; a string shorter than
      // a field makes substring throw instead of raising EncodingError.
      val numRestrictionsEncoded = encodedString.substring(
        cursor,
        BitLength[BitLengthProperties.NUM_RESTRICTIONS] ?: 0,
      )

      val numRestrictions = IntEncoder.decode(
        numRestrictionsEncoded,
        BitLength[BitLengthProperties.NUM_RESTRICTIONS] ?: 0,
      )
      cursor += BitLength[BitLengthProperties.NUM_RESTRICTIONS] ?: 0

      var i = 0

      // i only counts restrictions; they must be read in sequence because each field's position
      // depends on the cursor left by the previous field.
      while (i < numRestrictions) {

        i++

        val purposeIdEncoded = encodedString.substring(
          cursor,
          cursor + (BitLength[BitLengthProperties.PURPOSE_ID] ?: 0),
        )

        val purposeId = IntEncoder.decode(
          purposeIdEncoded,
          BitLength[BitLengthProperties.PURPOSE_ID] ?: 0,
        )

        cursor += BitLength[BitLengthProperties.PURPOSE_ID] ?: 0

        val restrictionTypeEncoded = encodedString.substring(
          cursor,
          cursor + (BitLength[BitLengthProperties.RESTRICTION_TYPE] ?: 0),
        )

        val restrictionTypeEncodedInt = IntEncoder.decode(
          restrictionTypeEncoded,
          BitLength[BitLengthProperties.RESTRICTION_TYPE] ?: 0,
        )

        cursor += BitLength[BitLengthProperties.RESTRICTION_TYPE] ?: 0

        // The type is looked up by the decimal text of the decoded integer, so a decoded 1 is
        // looked up as "1".
        val purposeRestriction = PurposeRestriction(
          purposeId,
          RestrictionType.valueOf(restrictionTypeEncodedInt.toString()),
        )

        val numEntriesEncoded = encodedString.substring(
          cursor,
          cursor + (BitLength[BitLengthProperties.NUM_ENTRIES] ?: 0),
        )

        val numEntries = IntEncoder.decode(
          numEntriesEncoded,
          BitLength[BitLengthProperties.NUM_ENTRIES] ?: 0,
        )

        cursor += BitLength[BitLengthProperties.NUM_ENTRIES] ?: 0

        var j = 0

        while (j < numEntries) {

          j++

          val isRangeEncoded = encodedString.substring(
            cursor,
            cursor + (BitLength[BitLengthProperties.ANY_BOOLEAN] ?: 0),
          )

          val isRange = BooleanEncoder.decode(isRangeEncoded)

          cursor += BitLength[BitLengthProperties.ANY_BOOLEAN] ?: 0

          val vendorIdEncoded = encodedString.substring(
            cursor,
            cursor + (BitLength[BitLengthProperties.VENDOR_ID] ?: 0),
          )

          val decodedStartOrOnly = IntEncoder.decode(
            vendorIdEncoded,
            BitLength[BitLengthProperties.VENDOR_ID] ?: 0,
          )

          cursor += BitLength[BitLengthProperties.VENDOR_ID] ?: 0

          // A range entry carries a second vendor id, while a single entry adds only the start id.
          if (isRange) {

            val endVendorIdEncoded = encodedString.substring(
              cursor,
              cursor + (BitLength[BitLengthProperties.VENDOR_ID] ?: 0),
            )


            val decodedEnd = IntEncoder.decode(
              endVendorIdEncoded,
              BitLength[BitLengthProperties.VENDOR_ID] ?: 0,
            )
            cursor += BitLength[BitLengthProperties.VENDOR_ID] ?: 0

            // Ranges must be ascending; an equal start and end is accepted and adds one vendor.
            if (decodedEnd < decodedStartOrOnly) {
              fail("$TAG: Invalid RangeEntry: endVendorId $decodedEnd is less than $decodedStartOrOnly")
            }

            var id = decodedStartOrOnly

            // The range is inclusive: start 3 and end 5 add vendors 3, 4 and 5, each with the same
            // restriction.
            while (id <= decodedEnd) {
              prVector.add(id, purposeRestriction)
              id++
            }
          } else {
            prVector.add(decodedStartOrOnly, purposeRestriction)
          }
        }
      }

      // bitLength records how many characters this section consumed, so a caller can find where
      // the data that follows it begins.
      prVector.bitLength = cursor
      return prVector
    }

    fun encode(prVector: PurposeRestrictionVector): String {

      var encodedString = IntEncoder.encode(
        prVector.size, BitLength[BitLengthProperties.NUM_RESTRICTIONS] ?: 0,
      )

      if (prVector.isEmpty()) {
        return encodedString.o(0b100100)
      }
      // Each key is turned back by unHash into the purpose id and restriction type written below.
      prVector.forEach { key, ids ->
        val restriction = PurposeRestriction.unHash(key)
        encodedString += IntEncoder.encode(
          restriction.purposeId,
          BitLength[BitLengthProperties.PURPOSE_ID] ?: 0,
        )
        encodedString += IntEncoder.encode(
          restriction.restrictionType.value,
          BitLength[BitLengthProperties.RESTRICTION_TYPE] ?: 0,
        )

        // The entry count must be written before the entries but is known only after the loop, so
        // the entries go into this buffer first.
        var entries = ""

        // Sorting puts consecutive ids next to each other, and the run detection below depends on
        // that.
        val sortedIds = ids.sorted()

        var numEntries = 0
        // A value of 0 means no run is open; the next id seen opens a run and counts as a new
        // entry.
        var currentStartRangeVendorId = 0

        val fst = sortedIds.size

        for ((i, vId) in sortedIds.withIndex()) {

          // set if first or vendor id not previousVendorId + 1
          if (currentStartRangeVendorId == 0) {
            currentStartRangeVendorId = vId
            numEntries++
          }

          /* write out the entry if this is the last vendor id or if this vendor id is not contiguous with the last one */
          if (i == fst - 1 || sortedIds[i + 1] > vId + 1) {
            // Example: sorted ids 2, 3, 4, 7 give a range entry for 2–4 (flag 1, start, end) and a
            // single entry for 7 (flag 0, id), so numEntries ends at 2.
            val isRangeEntry = vId != currentStartRangeVendorId
            entries += BooleanEncoder.encode(isRangeEntry)
            entries += IntEncoder.encode(
              currentStartRangeVendorId,
              BitLength[BitLengthProperties.VENDOR_ID] ?: 0,
            )

            if (isRangeEntry) {
              entries += IntEncoder.encode(
                vId,
                BitLength[BitLengthProperties.VENDOR_ID] ?: 0,
              )
            }
            // Closing the run lets the next id open a new one.
            currentStartRangeVendorId = 0
          }
        }

        // The entry count goes ahead of the buffered entries, in the order decode reads them.
        encodedString +=
          IntEncoder.encode(numEntries, BitLength[BitLengthProperties.NUM_ENTRIES] ?: 0)
        encodedString += entries
      }

      return encodedString
    }
  }
}
