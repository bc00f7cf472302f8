/*
 * Exception carrying a ChoiceError, with that error's message as its own.
 */
package com.inmobi.cmp.core.error

import com.inmobi.cmp.model.ChoiceError

class ChoiceException (val error: ChoiceError) : Exception(error.message)
