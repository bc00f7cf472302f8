/*
 * Empty final class with no fields or methods, holding no state.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.cell.data.settings;

public final class CellDataSettings {
}
