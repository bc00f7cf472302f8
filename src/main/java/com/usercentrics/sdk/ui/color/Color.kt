package com.usercentrics.sdk.ui.color

/**
 * An RGB colour with channels from 0 to 255.
 */
internal class Color(val red: Int, val green: Int, val blue: Int) {

    /**
     * "#rrggbb" in lower case.
     */
    fun toHex(): String = String.format("#%02x%02x%02x", red, green, blue)

    companion object {
        /**
         * Reads "#rrggbb" or "#rgb", with or without the "#", in either case; "#rgb" stands for
         * "#rrggbb" with each digit doubled.
         */
        fun fromHex(hex: String): Color {
            var digits = hex.trim().removePrefix("#")
            if (digits.length == 3) {
                digits = digits.map { "$it$it" }.joinToString("")
            }
            require(digits.length == 6) { "Invalid hex colour: $hex" }
            return Color(
                digits.substring(0, 2).toInt(16),
                digits.substring(2, 4).toInt(16),
                digits.substring(4, 6).toInt(16)
            )
        }
    }
}
