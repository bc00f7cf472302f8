package com.inmobi.cmp

import com.inmobi.cmp.model.ChoiceError

/**
 * Implemented by the host app to be told what the CMP reports.
 */
interface ChoiceCmpCallback {

    fun onCmpError(error: ChoiceError)
}
