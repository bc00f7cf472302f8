package com.zalrobex.weplansdk

/**
 * When active KPI tests may run: the pauses between tests (per connection and after an entry),
 * the least battery, the connections, coverages and screen states allowed, the data limits per
 * day and month, and the days of the week and hours of the day allowed.
 */
interface ActiveKpiGenPolicy {
    fun getEnabled(): Boolean
    fun getGeoReferenceFilter(): Boolean
    fun getAutoTest(): Boolean
    fun getApplyEntry(): Boolean
    fun getBanTimeMobile(): Int
    fun getBanTimeWifi(): Int
    fun getBanTimeDefault(): Int
    fun getBanTimeEntryMobile(): Int
    fun getBanTimeEntryWifi(): Int
    fun getBatteryMin(): Float
    fun getConnectionList(): List<Connection>
    fun getCoverageList(): List<Coverage>
    fun getScreenStateList(): List<ScreenState>
    fun getDailyMobileBytesLimit(): Long
    fun getMonthlyMobileBytesLimit(): Long
    fun getDailyWifiBytesLimit(): Long
    fun getMonthlyWifiBytesLimit(): Long
    fun getDayOfWeekList(): List<Int>
    fun getHourOfDayList(): List<Int>

    object Default : ActiveKpiGenPolicy {
        override fun getEnabled(): Boolean = false
        override fun getGeoReferenceFilter(): Boolean = false
        override fun getAutoTest(): Boolean = false
        override fun getApplyEntry(): Boolean = false
        override fun getBanTimeMobile(): Int = 60
        override fun getBanTimeWifi(): Int = 60
        override fun getBanTimeDefault(): Int = 60
        override fun getBanTimeEntryMobile(): Int = 60
        override fun getBanTimeEntryWifi(): Int = 60
        override fun getBatteryMin(): Float = 20f
        override fun getConnectionList(): List<Connection> = listOf(Connection.WIFI)
        override fun getCoverageList(): List<Coverage> = listOf(Coverage.COVERAGE_4G, Coverage.COVERAGE_5G)
        override fun getScreenStateList(): List<ScreenState> = listOf(ScreenState.INACTIVE, ScreenState.LOCKED)
        override fun getDailyMobileBytesLimit(): Long = 0L
        override fun getMonthlyMobileBytesLimit(): Long = 0L
        override fun getDailyWifiBytesLimit(): Long = 0L
        override fun getMonthlyWifiBytesLimit(): Long = 0L
        override fun getDayOfWeekList(): List<Int> = (1..7).toList()
        override fun getHourOfDayList(): List<Int> = (0..23).toList()
    }
}
