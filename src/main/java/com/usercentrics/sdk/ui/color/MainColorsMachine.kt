/*
 * Derives a palette from one hex color by blending it toward white at fixed weights of 0.8, 0.16
 * and 0.02, returning those three tints after the base color re-encoded as hex.
 */
package com.usercentrics.sdk.ui.color

import kotlin.math.floor

internal class MainColorsMachine : ColorsMachine {
    private val white: Color = Color(255, 255, 255)

    private fun shadedColorBy(baseColor: Color, percentage: Double): String {
        // The expression reduces to w1 = percentage, the base color's share; e.g. red 0 at 0.16
        // gives floor(0*0.16 + 255*0.84) = 214.
        val w1: Double = ( ( percentage * 2 ) - 1 + 1 ) / 2
        val w2: Double = 1 - w1
        val newR: Int = floor(baseColor.red * w1 + white.red * w2).toInt()
        val newB: Int = floor(baseColor.blue * w1 + white.blue * w2).toInt()
        val newG: Int = floor(baseColor.green * w1 + white.green * w2).toInt()
        return Color(newR, newG, newB).toHex()
    }

    override fun generateShadedColor(baseHexColor: String): UsercentricsShadedColor {
        val baseColor: Color = Color.fromHex(baseHexColor)
        return UsercentricsShadedColor(
            baseColor.toHex(),
            shadedColorBy(baseColor, 0.8),
            shadedColorBy(baseColor, 0.16),
            shadedColorBy(baseColor, 0.02)
        )
    }
}
