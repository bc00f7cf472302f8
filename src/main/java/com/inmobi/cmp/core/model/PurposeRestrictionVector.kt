/*
 * Keeps purpose restrictions as a map from PurposeRestriction hash strings to vendor id sets.
 * Setting gvl fills the map from each vendor's consent and LI purposes that appear in
 * consentRestrictionIds and liRestrictionIds; the constructor argument alone does not. add checks
 * a restriction against the vendor's GVL entry and replaces any other restriction the vendor holds
 * for that purpose. bitLength drops to 0 whenever a key is created or removed.
 */
package com.inmobi.cmp.core.model

import com.inmobi.cmp.core.model.gvl.GVL
import com.inmobi.cmp.core.model.gvl.Vendor
import kotlin.math.max

class PurposeRestrictionVector(
    givenGvl: GVL?,
    var consentRestrictionIds: List<Int> = emptyList(),
    var liRestrictionIds: List<Int> = emptyList(),
    val map: MutableMap<String, MutableSet<Int>> = mutableMapOf()
) {
    var gvl: GVL? = givenGvl
        set(value){
            field = value
            setupMap()
        }

    var bitLength: Int = 0

    val allRestrictions : MutableMap<String, MutableSet<Int>>
        get() = map

    /**
     * A null gvl allows everything and an unknown vendor nothing. NOT_ALLOWED needs the purpose
     * among the vendor's consent or LI purposes; the other two pass when the vendor has no
     * flexible purposes, or when the purpose is flexible and declared under the opposite basis,
     * since && binds before ||. E.g. flexible [2] and LI [2]: REQUIRE_CONSENT on 2 passes, on 3
     * fails.
     */
    private fun isOkToHave(restrictionType: RestrictionType, purposeId: Int, vendorId: Int): Boolean {
        if (gvl == null)
            return true

        val vendor = gvl!!.vendors[vendorId.toString()] ?: return false

        return when(restrictionType){
            RestrictionType.NOT_ALLOWED ->  vendor.legIntPurposes.contains(purposeId) || vendor.purposes.contains(purposeId)
            RestrictionType.REQUIRE_CONSENT-> vendor.flexiblePurposes.isEmpty() || vendor.flexiblePurposes.contains(purposeId) && vendor.legIntPurposes.contains(purposeId)
            RestrictionType.REQUIRE_LI -> vendor.flexiblePurposes.isEmpty() || vendor.flexiblePurposes.contains(purposeId) && vendor.purposes.contains(purposeId)
        }
    }

    /**
     * Only adds entries, so earlier entries survive a later gvl assignment.
     */
    private fun setupMap() {
        if(gvl == null)
            return

        gvl!!.vendors.forEach { vendorEntry ->

            vendorEntry.value.purposes.forEach { purposeID ->
                if (consentRestrictionIds.contains(purposeID)) {
                    val purposeRestriction = PurposeRestriction(purposeID,RestrictionType.REQUIRE_CONSENT).hash()

                    if (map[purposeRestriction] == null)
                        map[purposeRestriction] = mutableSetOf()

                    map[purposeRestriction]?.add(vendorEntry.value.id)
                }
            }
            vendorEntry.value.legIntPurposes.forEach { purposeID ->
                if (liRestrictionIds.contains(purposeID)) {
                    val purposeRestriction = PurposeRestriction(purposeID,RestrictionType.REQUIRE_LI).hash()

                    if (map[purposeRestriction] == null)
                        map[purposeRestriction] = mutableSetOf()

                    map[purposeRestriction]?.add(vendorEntry.value.id)
                }
            }
        }
    }

    fun add(vendorId: Int, purposeRestriction: PurposeRestriction) {
        if (!isOkToHave(purposeRestriction.restrictionType, purposeRestriction.purposeId, vendorId))
            return

        val purposeRestrictionHashed = purposeRestriction.hash()
        if (!contains(purposeRestrictionHashed)) {
            map[purposeRestrictionHashed] = mutableSetOf()
            bitLength = 0
        }

        // getRestrictions returns a separate list, so remove can change the map while this loop
        // runs.
        getRestrictions(vendorId).forEach { restriction ->
            if (restriction.purposeId == purposeRestriction.purposeId)
                remove(vendorId, restriction)
        }
        // getOrPut recreates the key if the loop removed it, as when the vendor was its only
        // member and the same restriction is added again.
        map.getOrPut(purposeRestrictionHashed) { mutableSetOf() }.add(vendorId)
    }

    private fun remove(vendorId: Int, purposeRestriction: PurposeRestriction) {
        val purposeRestrictionHashed = purposeRestriction.hash()
        if (map[purposeRestrictionHashed] == null)
            return

        map[purposeRestrictionHashed]?.remove(vendorId)

        if (map[purposeRestrictionHashed]?.isEmpty()!!) {
            map.remove(purposeRestrictionHashed)
            bitLength=0
        }
    }

    fun contains(hash: String): Boolean {
        return map.containsKey(hash)
    }

    fun forEach(action: (String, MutableSet<Int>) -> Unit) {
        map.forEach { (key, value) -> action(key, value) }
    }

    /**
     * A null vendorId gives an empty list.
     */
    fun getRestrictions(vendorId: Int?): MutableList<PurposeRestriction> {
        val restrictions = mutableListOf<PurposeRestriction>()
        map.forEach {
            if (vendorId != null && it.value.contains(vendorId))
                restrictions.add(PurposeRestriction.unHash(it.key))
        }
        return restrictions
    }

    /**
     * E.g. sets {3, 9} and {5} give 9; an empty map gives 0.
     */
    fun getMaxVendorId(): Int {
        var maxId = 0
        map.forEach {
            maxId = max(maxId, it.value.maxOrNull() ?: 0)
        }

        return maxId
    }

    fun isEmpty(): Boolean {
        return map.isEmpty()
    }

    fun size(): Int {
        return map.size
    }
}
