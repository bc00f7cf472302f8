/*
 * Holds one Google provider's id, name, policy URL and domains, and maps it to a Vendor, which
 * does not receive domains.
 */
package com.inmobi.cmp.core.model

import com.inmobi.cmp.core.model.gvl.Vendor

class GoogleVendorsInfo(
    var provider_id: Int = 0,
    var provider_name: String = "",
    var policy_url: String = "",
    var domains: String = ""
){
    fun mapToVendor(): Vendor{
        return Vendor(id = provider_id,
                name = provider_name,
                policyUrl = policy_url)
    }
}
