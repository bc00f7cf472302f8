package com.zalrobex.weplansdk;

/**
 * Settings of the indoor KPI.
 */
public interface IndoorAndSensorSettings {
    IndoorKpiBaseSettings getIndoorSettings();
}
