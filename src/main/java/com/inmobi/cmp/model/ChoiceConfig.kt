package com.inmobi.cmp.model

/**
 * Configuration data for CMP mobile.
 */
data class ChoiceConfig(

    /**
     * The config data in the JSON format.
     */
    var jsonConfig: String
)
