package com.inmobi.cmp.core.model.encoder

/**
 * Turns a string of bits into URL-safe base64 text, six bits per character.
 */
object Base64Url {

    private const val DICT = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

    // Bits per character
    private const val BASIS = 6

    // The bits are padded with zeros to a whole number of 3-byte groups
    private const val LCM = 24

    fun encode(bits: String): String {
        val padding = bits.length % LCM
        val padded = if (padding > 0) bits + "0".repeat(LCM - padding) else bits
        val result = StringBuilder()
        for (i in padded.indices step BASIS) {
            result.append(DICT[padded.substring(i, i + BASIS).toInt(2)])
        }
        return result.toString()
    }
}
