package com.zalrobex.weplansdk

/**
 * The importance of the host app's process and of the SDK's process.
 */
interface ProcessStatusInfo {
    val appImportance: ProcessImportance
    val sdkImportance: ProcessImportance
}
