/*
 * Holds, for each segment value, the ordered array of field values that belong to it. The map
 * named one has a single CORE segment, while two covers four segments. The order inside each array
 * is the order in which that segment's fields are listed, so moving an entry changes that order
 * for every caller.
 */
package com.inmobi.cmp.core.model.encoder.sequence

import com.inmobi.cmp.core.model.Fields
import com.inmobi.cmp.core.model.Segment

class FieldSequence {

    companion object {
        /**
         * one lists only CORE, with ten fields and no policy version, legitimate-interest,
         * publisher-restriction or publisher-segment fields.
         */
        val one = mapOf(Segment.CORE.value to arrayOf(Fields.VERSION.value,
            Fields.CREATED.value,
            Fields.LASTUPDATED.value,
            Fields.CMPID.value,
            Fields.CMPVERSION.value,
            Fields.CONSENTSCREEN.value,
            Fields.CONSENTLANGUAGE.value,
            Fields.VENDORLISTVERSION.value,
            Fields.PURPOSECONSENTS.value,
            Fields.VENDORCONSENTS.value)
        )

        /**
         * two extends CORE with policy, service-specific, stack, special-feature,
         * legitimate-interest, country and restriction fields, and gives PUBLISHER_TC,
         * VENDORS_ALLOWED and VENDORS_DISCLOSED their own arrays.
         */
        val two = mapOf(
            Segment.CORE.value to arrayOf(Fields.VERSION.value,
                Fields.CREATED.value,
                Fields.LASTUPDATED.value,
                Fields.CMPID.value,
                Fields.CMPVERSION.value,
                Fields.CONSENTSCREEN.value,
                Fields.CONSENTLANGUAGE.value,
                Fields.VENDORLISTVERSION.value,
                Fields.POLICYVERSION.value,
                Fields.ISSERVICESPECIFIC.value,
                Fields.USENONSTANDARDSTACKS.value,
                Fields.SPECIALFEATUREOPTIONS.value,
                Fields.PURPOSECONSENTS.value,
                Fields.PURPOSELEGITIMATEINTERESTS.value,
                Fields.PURPOSEONETREATMENT.value,
                Fields.PUBLISHERCOUNTRYCODE.value,
                Fields.VENDORCONSENTS.value,
                Fields.VENDORLEGITIMATEINTERESTS.value,
                Fields.PUBLISHERRESTRICTIONS.value
            ),
            Segment.PUBLISHER_TC.value to arrayOf(Fields.PUBLISHERCONSENTS.value, Fields.PUBLISHERLEGITIMATEINTERESTS.value, Fields.NUMCUSTOMPURPOSES.value, Fields.PUBLISHERCUSTOMCONSENTS.value, Fields.PUBLISHERCUSTOMLEGITIMATEINTERESTS.value),
            Segment.VENDORS_ALLOWED.value to arrayOf(Fields.VENDORSALLOWED.value),
            Segment.VENDORS_DISCLOSED.value to arrayOf(Fields.VENDORSDISCLOSED.value)
        )
    }
}
