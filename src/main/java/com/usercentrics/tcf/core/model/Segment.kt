package com.usercentrics.tcf.core.model

/**
 * The segments of a TC string.
 */
enum class Segment {
    CORE,
    VENDORS_DISCLOSED,
    VENDORS_ALLOWED,
    PUBLISHER_TC
}
