/*
 * Lists the four segments and maps each to an index, from 0 for CORE to 3 for PUBLISHER_TC.
 */
package com.inmobi.cmp.core.model

class SegmentIDs {
    companion object {
        val ID_TO_KEY : Set<Segment> = setOf(Segment.CORE , Segment.VENDORS_DISCLOSED , Segment.VENDORS_ALLOWED , Segment.PUBLISHER_TC)
        val KEY_TO_ID : Map<Segment , Int> = mapOf(Segment.CORE to 0 , Segment.VENDORS_DISCLOSED to 1 , Segment.VENDORS_ALLOWED to 2 , Segment.PUBLISHER_TC to 3)
    }
}
