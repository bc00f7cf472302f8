package com.zalrobex.weplansdk

/**
 * For how many days a temporal id stays valid, whether the real account info may be used and
 * whether temporal ids are used at all.
 */
interface TemporalIdSettings {
    fun isRealAccountInfoEnabled(): Boolean
    fun getValidDays(): Int

    /** A temporal id is used only when it stays valid for some days. */
    fun canUseTemporalId(): Boolean = getValidDays() > 0

    object DefaultTemporalIdSettings : TemporalIdSettings {
        /** The same object, under the name Java callers read it by. */
        @JvmField
        val DEFAULT: DefaultTemporalIdSettings = this

        override fun isRealAccountInfoEnabled(): Boolean = false
        override fun getValidDays(): Int = 30
    }

    companion object {
        val default: TemporalIdSettings
            get() = DefaultTemporalIdSettings
    }
}
