/*
 * Maps each known network's string id to the fully qualified class name of its adapter. The get
 * lookup returns null for an unknown id.
 */
package io.bravovia.networks

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this enum.
 */
@Keep
enum class Network(
    val id: String,
    val className: String
) {
    /**
     * This entry's id is nucleon, not its own name, so lookups must use that string.
     */
    BEINTOO(
        id = "nucleon",
        className = "io.bravovia.adapters.NucleonAdapter"
    ),
    OBRAZO(
        id = "obrazo",
        className = "io.bravovia.adapters.ObraZoAdapter"
    ),
    METRICELL(
        id = "metricell",
        className = "io.bravovia.adapters.MetricellAdapter"
    ),
    NETPERFORM(
        id = "netperform",
        className = "io.bravovia.adapters.NetPerformAdapter"
    ),
    QUABEBEX(
        id = "quabebex",
        className = "io.bravovia.adapters.QuabebexAdapter"
    ),
    TUTELA(
        id = "tutela",
        className = "io.bravovia.adapters.TutelaAdapter"
    ),
    UMLAUT(
        id = "umlaut",
        className = "io.bravovia.adapters.UmlautAdapter"
    );

    companion object {
        @JvmStatic fun get(id: String): Network? {
            // Scans the entries in order and returns the first one whose id matches.
            return values().find { it.id == id }
        }
    }
}
