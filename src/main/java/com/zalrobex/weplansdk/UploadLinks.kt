package com.zalrobex.weplansdk

/**
 * Where speed test uploads go: a host, the paths on it and the provider that serves them.
 */
interface UploadLinks {
    val host: String
    val links: List<String>
    val provider: String
}
