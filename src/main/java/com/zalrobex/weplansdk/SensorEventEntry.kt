package com.zalrobex.weplansdk

/**
 * A sensor reading kept in a sensor window.
 */
interface SensorEventEntry
