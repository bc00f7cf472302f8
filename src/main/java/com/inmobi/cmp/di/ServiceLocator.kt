package com.inmobi.cmp.di

import com.inmobi.cmp.data.model.ChoiceFonts
import com.inmobi.cmp.data.model.ChoiceStyleSheet

/**
 * Shared objects of the CMP, set up once and read by the screens; null while not set, in which case
 * the screens keep the look their layouts give.
 */
object ServiceLocator {

    var choiceFonts: ChoiceFonts? = null

    var choiceStyleSheet: ChoiceStyleSheet? = null
}
