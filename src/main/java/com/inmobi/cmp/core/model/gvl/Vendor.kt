/*
 * Models a vendor entry: the purpose, legitimate-interest, flexible, special-purpose, feature and
 * special-feature ids it declares, plus cookie use, data declarations, retention, URLs and
 * disclosure details.
 */
package com.inmobi.cmp.core.model.gvl

/**
 * Every parameter has a default, so Vendor() builds an entry with id 0 and empty sets. Set
 * defaults are LinkedHashSet, which keeps insertion order, and policyUrl, deletedDate and overflow
 * stay reassignable after construction.
 */
class Vendor(id: Int = 0, name: String = "",
             val description: String? = null,
             val purposes: Set<Int> = LinkedHashSet(),
             val legIntPurposes: Set<Int> = LinkedHashSet(),
             val flexiblePurposes: Set<Int> = LinkedHashSet(),
             val specialPurposes: Set<Int> = LinkedHashSet(),
             val features: Set<Int> = LinkedHashSet(),
             val specialFeatures: Set<Int> = LinkedHashSet(),
             var policyUrl: String = "",
             var deletedDate: String? = null,
             var overflow: Overflow? = null,
             val cookieMaxAgeSeconds: Int = 0,
             val useCookies: Boolean = false,
             val cookieRefresh: Boolean = false,
             val usesNonCookieAccess: Boolean = false,
             val dataDeclaration: Set<Int> = LinkedHashSet(),
             val dataRetention: DataRetention? = null,
             val urls: Set<Url> = LinkedHashSet(),
             val deviceStorageDisclosureUrl: String = "") : GVLMapItem(id, name)
