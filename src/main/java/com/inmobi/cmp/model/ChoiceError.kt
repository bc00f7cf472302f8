package com.inmobi.cmp.model

/**
 * Errors the CMP reports through ChoiceCmpCallback.onCmpError, each with a readable message.
 */
enum class ChoiceError(val message: String) {
    TC_MODEL_PROPERTY_ERROR("Invalid value for a TC model property"),
    ENCODE_NUM_BIT_ERROR("Value does not fit in the given number of bits"),
    ENCODE_INVALID_BIT_LENGTH("Bit field length does not match the given size"),
    GEO_IP_UNEXPECTED_ERROR("Unexpected error while resolving the geo location"),
    INVALID_JSON_FORMAT("Invalid JSON format"),
    INVALID_STYLE_SHEET("Invalid style sheet"),
    INVALID_URL("Invalid URL")
}
