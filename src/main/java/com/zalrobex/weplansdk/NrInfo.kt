package com.zalrobex.weplansdk

/**
 * What the serving network says about 5G NR: whether NR and EN-DC are available and whether dual
 * connectivity with NR is restricted.
 */
interface NrInfo {
    val nrAvailable: Boolean
    val enDcAvailable: Boolean
    val dcNrRestricted: Boolean

    object NrInfoDefaults : NrInfo {
        override val nrAvailable: Boolean = false
        override val enDcAvailable: Boolean = false
        override val dcNrRestricted: Boolean = false
    }
}
