/*
 * Decides which segments, and in what order, go into an encoding of a TCModel. CORE is always
 * first, and later segments are added only when the version is 2.
 */
package com.inmobi.cmp.core.model.encoder.sequence

import com.inmobi.cmp.core.model.Segment
import com.inmobi.cmp.core.model.TCModel
import com.inmobi.cmp.core.model.encoder.EncodingOptions

class SegmentSequence {

    companion object {
        /**
         * A null options value is treated like isForVendors being false. For example, version 2,
         * not service-specific and null options gives [CORE, VENDORS_DISCLOSED].
         */
        fun generateSegmentArray(tcModel: TCModel, options: EncodingOptions?): List<Segment> {
            val segmentSequence = arrayOf(Segment.CORE)
            val list = mutableListOf(*segmentSequence)

            if (tcModel.version == 2) {
                // Service-specific models get only PUBLISHER_TC after CORE.
                if (tcModel.isServiceSpecific) {
                    list.add(Segment.PUBLISHER_TC)
                } else {
                    // Disclosed vendors are left out only when encoding for vendors without OOB
                    // support.
                    if (options?.isForVendors != true || tcModel.supportOOB) {
                        list.add(Segment.VENDORS_DISCLOSED)
                    }

                    if (options?.isForVendors == true) {
                        // For version 2, not service-specific, isForVendors true, supportOOB true
                        // and one allowed vendor, the result is [CORE, VENDORS_DISCLOSED,
                        // VENDORS_ALLOWED, PUBLISHER_TC].
                        if (tcModel.supportOOB && tcModel.vendorsAllowed.size > 0) {
                            list.add(Segment.VENDORS_ALLOWED)
                        }
                        list.add(Segment.PUBLISHER_TC)
                    }
                }
                return list
            }
            return list.toMutableList()
        }
    }

}
