/*
 * Holds mutable TCF encoding options: vendor flag, version and segment list.
 */
package com.usercentrics.tcf.core.encoder

import com.usercentrics.tcf.core.model.Segment

data class EncodingOptions(
    var isForVendors: Boolean?,
    var version: EncodingOptionsVersion?,
    var segments: List<Segment>
)
