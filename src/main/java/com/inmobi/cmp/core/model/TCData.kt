package com.inmobi.cmp.core.model

/**
 * What a registered event listener receives; listenerId is the id the listener got when it was
 * added.
 */
data class TCData(val listenerId: Int)
