package com.zalrobex.weplansdk

/**
 * A measurement taken during a phone call.
 */
interface CallDimensionEntry
