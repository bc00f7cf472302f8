/*
 * Describes playback settings for the YouTube KPI: frame size, frame rate, start offset and buffer
 * percentage. A default object gives 1920x1080 at 30 fps, and instances go to JSON and back
 * through one serializer shared by the inherited toJsonString and the companion.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.youtube.model

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface YoutubeParams {
    fun getHeight(): Int
    fun getWidth(): Int
    fun getFps(): Int
    fun getStartOffset(): Int
    fun getBufferPercent(): Int
    /**
     * Serialization is typed to the interface, whatever class implements it, and uses the
     * serializer created on first use.
     */
    fun toJsonString(): String = db.serialize(this)

    object DefaultYoutubeParams: YoutubeParams {
        override fun getHeight(): Int = 1080
        override fun getWidth(): Int = 1920
        override fun getFps(): Int = 30
        override fun getStartOffset(): Int = 0
        override fun getBufferPercent(): Int = 100
    }

    companion object {
        private val typeToken = object: TypeToken<List<YoutubeParams>>() {}
        private val dbLazy = lazy { GsonFactory.create(YoutubeParams::class.java) }
        private val db: Serializer<YoutubeParams> get() = dbLazy.value

        /**
         * Returns null for null input; otherwise the serializer, built on first use, parses the
         * string.
         */
        fun fromJsonString(jsonString: String?): YoutubeParams? {
            return jsonString?.let { db.deserialize(jsonString) }
        }
    }
}
