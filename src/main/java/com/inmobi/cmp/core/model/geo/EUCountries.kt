/*
 * Lists three-letter country codes and answers whether a given code is one of them.
 */
package com.inmobi.cmp.core.model.geo

import java.util.Locale

enum class EUCountries(val value: String) {
    BEL("BEL"),
    GRC("GRC"),
    LTU("LTU"),
    PRT("PRT"),
    BGR("BGR"),
    ESP("ESP"),
    LUX("LUX"),
    ROU("ROU"),
    CZE("CZE"),
    FRA("FRA"),
    HUN("HUN"),
    SVN("SVN"),
    DNK("DNK"),
    HRV("HRV"),
    MLT("MLT"),
    SVK("SVK"),
    DEU("DEU"),
    ITA("ITA"),
    NLD("NLD"),
    FIN("FIN"),
    EST("EST"),
    CYP("CYP"),
    AUT("AUT"),
    SWE("SWE"),
    IRL("IRL"),
    LVA("LVA"),
    POL("POL"),
    GBR("GBR");

    companion object {
        /**
         * Uppercases the input with Locale.ROOT, so the device locale does not change the
         * comparison. For example, "deu" returns true, while a null country matches no entry and
         * returns false.
         */
        fun isEUCountry(country: String?): Boolean {
            var bool = false

            for (euCountry in values()) {
                if (euCountry.value == country?.uppercase(Locale.ROOT)) {
                    bool = true
                    break
                }
            }
            return bool
        }
    }
}
