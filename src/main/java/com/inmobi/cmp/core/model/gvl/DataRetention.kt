package com.inmobi.cmp.core.model.gvl

/**
 * Retention periods from a vendor entry; a lookup in either map that finds no key falls back to
 * stdRetention.
 */
class DataRetention {

    //Default retention period
    val stdRetention: Int

    //Retention periods that differ from stdRetention for certain purposes
    val purposes: Map<String, Int>

    //Retention periods that differ from stdRetention for certain special purposes
    val specialPurposes: Map<String, Int>

    constructor(stdRetention: Int, purposes: Map<String, Int>, specialPurposes: Map<String, Int>) {
        this.stdRetention = stdRetention
        this.purposes = purposes
        this.specialPurposes = specialPurposes
    }
}
