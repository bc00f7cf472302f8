/*
 * Converts YoutubeResult objects to and from Gson JSON trees, writing the buffering and playing
 * quality lists, the video start time and two ThroughputStats blocks with derived bits-per-second
 * and percentile fields. On the way out, serialize builds the object by hand and delegates list
 * encoding to a private Gson instance whose registered adapter handles each QualityDuration. On
 * the way in, deserialize wraps the JsonObject in DeserializedYoutubeResult, which reads every
 * field once at construction and falls back to defaults for missing keys. Older payloads without
 * state lists are read from flat keys built by buildKey, one per playback state and quality pair.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.youtube.model.YoutubeResult
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PlaybackState
import com.zalrobex.weplansdk.QualityDuration
import com.zalrobex.weplansdk.ThroughputStats
import com.zalrobex.weplansdk.VideoQuality
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import org.nield.kotlinstatistics.percentile
import java.lang.reflect.Type
import java.util.Locale

class YoutubeResultSerializer : ItemSerializer<YoutubeResult> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): YoutubeResult? {
        if (json == null) return null
        // A non-object element makes the cast throw, so only JsonObject input is accepted here.
        return DeserializedYoutubeResult(json as JsonObject)
    }

    override fun serialize(src: YoutubeResult?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        if (src == null) return null
        return JsonObject().apply {
            addProperty("bufferingCounter", src.code)
            add("bufferingStateList", gson.toJsonTree(src.samples, qualityListType))

            // A negative totalTime is left out. On reading, the missing key becomes -1 again
            // unless code is 1.
            if (src.totalTime >= 0) {
                addProperty("videoStartTime", src.totalTime)
            }

            add("playingStateList", gson.toJsonTree(src.errors, qualityListType))

            // The download block gets the raw byte statistics from toJson, then the bps and
            // percentile fields from addBpsValues, all in one object.
            add("throughputInfoDownload", src.startInfo.toJson()
                .addBpsValues(src.startInfo))


            add("throughputInfoUpload", src.endInfo.toJson()
                .addBpsValues(src.endInfo))
        }
    }

    private fun ThroughputStats.toJson() = JsonObject().apply {
        addProperty("intervalMillis", intervalMillis)
        // An empty bytesList is omitted. On reading, a missing key falls back to
        // ThroughputStats.Default.bytesList.
        if (this@toJson.bytesList.isNotEmpty()) {
            add("bytesList", gson.toJsonTree(this@toJson.bytesList, longListType))
        }
        addProperty("bytesSum", bytesSum)
        addProperty("bytesMax", bytesMax)
        addProperty("bytesMin", bytesMin)
        addProperty("bytesMedian", bytesMedian)
        addProperty("bytesAvg", bytesAvg)
        addProperty("bytesStDev", bytesStDev)
        addProperty("count", count)
    }

    /**
     * Writes each average, extreme, median and deviation as bits per second, and each percentile
     * twice: truncated to a Long byte value and converted to bps. A -1.0 percentile is written as
     * -1 and as a negative bps value.
     */
    private fun JsonObject.addBpsValues(throughputInfo: ThroughputStats): JsonObject {
        return this.apply {
            addProperty("bpsAvg", throughputInfo.bytesAvg.toBitsPerSecond(throughputInfo.intervalMillis))
            addProperty("bpsMax", throughputInfo.bytesMax.toBitsPerSecond(throughputInfo.intervalMillis))
            addProperty("bpsMedian", throughputInfo.bytesMedian.toBitsPerSecond(throughputInfo.intervalMillis))
            addProperty("bpsMin", throughputInfo.bytesMin.toBitsPerSecond(throughputInfo.intervalMillis))
            addProperty("bpsSdev", throughputInfo.bytesStDev.toBitsPerSecond(throughputInfo.intervalMillis))
            addProperty("p5", throughputInfo.p5.toLong())
            addProperty("bpsP5", throughputInfo.p5.toBitsPerSecond(throughputInfo.intervalMillis))
            addProperty("p25", throughputInfo.p25.toLong())
            addProperty("bpsP25", throughputInfo.p25.toBitsPerSecond(throughputInfo.intervalMillis))
            addProperty("p75", throughputInfo.p75.toLong())
            addProperty("bpsP75", throughputInfo.p75.toBitsPerSecond(throughputInfo.intervalMillis))
            addProperty("p95", throughputInfo.p95.toLong())
            addProperty("bpsP95", throughputInfo.p95.toBitsPerSecond(throughputInfo.intervalMillis))
        }
    }

    // Bytes per interval to bits per second
    private fun Double.toBitsPerSecond(intervalMillis: Int): Long {
        // Multiplying by 8000 applies 8 bits per byte and 1000 ms per second, for example 125000
        // bytes over 1000 ms gives 1000000 bps. maxOf keeps a zero or negative interval from
        // dividing by less than 1, and toLong truncates the fraction.
        return (this * 8000 / maxOf(1, intervalMillis)).toLong()
    }

    private fun Long.toBitsPerSecond(intervalMillis: Int): Long {
        return this * 8000 / maxOf(1, intervalMillis)
    }

    /**
     * Encodes one QualityDuration as a two-field object. A missing quality reads as
     * VideoQuality.Default and a missing duration as 0.
     */
    private class YoutubeQualityInfoSerializer : ItemSerializer<QualityDuration> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): QualityDuration? {
            if (json == null) return null
            return (json as JsonObject).run {
                QualityDuration(
                    quality = get("quality")?.asString?.let { VideoQuality.fromValue(it) } ?: VideoQuality.Default,
                    duration = get("duration")?.asLong ?: 0L
                )
            }
        }

        override fun serialize(src: QualityDuration?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            if(src == null) return null
            return JsonObject().apply {
                addProperty("quality", src.quality.value)
                addProperty("duration", src.duration)
            }
        }

    }

    /**
     * All values are computed once during construction, so later changes to the source JsonObject
     * are not seen.
     */
    private class DeserializedYoutubeResult(
        json: JsonObject
    ): YoutubeResult {

        /**
         * This is declared before init, so code is already set when the videoStartTime fallback
         * reads it.
         */
        override val code: Int = json["bufferingCounter"]?.asInt ?: YoutubeResult.Default.code

        override val startInfo: ThroughputStats =
            json["throughputInfoDownload"]?.asJsonObject?.let { DownloadThroughputInfo(it) }
                ?: ThroughputStats.Default

        override val endInfo: ThroughputStats =
            json["throughputInfoUpload"]?.asJsonObject?.let { UploadThroughputInfo(it) }
                ?: ThroughputStats.Default

        /**
         * bytesList is declared before p5 to p95 so it is already filled when the percentile
         * fallbacks read it.
         */
        private class DownloadThroughputInfo(
            private val json: JsonObject
        ): ThroughputStats {
            override val intervalMillis: Int = json["intervalMillis"]?.asInt ?: ThroughputStats.Default.intervalMillis
            override val bytesList: List<Long> = json["bytesList"]?.asJsonArray?.let {
                gson.fromJson(it, longListType)
            } ?: ThroughputStats.Default.bytesList

            override val bytesSum: Long = json["bytesSum"]?.asLong ?: ThroughputStats.Default.bytesSum
            override val bytesMax: Long = json["bytesMax"]?.asLong ?: ThroughputStats.Default.bytesMax
            override val bytesMin: Long = json["bytesMin"]?.asLong ?: ThroughputStats.Default.bytesMin
            override val bytesStDev: Double = json["bytesStDev"]?.asDouble ?: ThroughputStats.Default.bytesStDev
            override val bytesAvg: Double = json["bytesAvg"]?.asDouble ?: ThroughputStats.Default.bytesAvg
            override val bytesMedian: Double = json["bytesMedian"]?.asDouble ?: ThroughputStats.Default.bytesMedian
            override val count: Int = json["count"]?.asInt ?: ThroughputStats.Default.count
            /**
             * A stored percentile wins. Otherwise it is computed from bytesList, and an empty list
             * gives -1.0 because percentile is not called on an empty list.
             */
            override val p5: Double = json["p5"]?.asDouble ?: if (bytesList.isNotEmpty()) bytesList.percentile(5.0) else -1.0
            override val p25: Double = json["p25"]?.asDouble ?: if (bytesList.isNotEmpty()) bytesList.percentile(25.0) else -1.0
            override val p75: Double = json["p75"]?.asDouble ?: if (bytesList.isNotEmpty()) bytesList.percentile(75.0) else -1.0
            override val p95: Double = json["p95"]?.asDouble ?: if (bytesList.isNotEmpty()) bytesList.percentile(95.0) else -1.0

        }

        /**
         * Same reading rules as DownloadThroughputInfo, applied to the upload block.
         */
        private class UploadThroughputInfo(
            private val json: JsonObject
        ): ThroughputStats {
            override val intervalMillis: Int = json["intervalMillis"]?.asInt ?: ThroughputStats.Default.intervalMillis
            override val bytesList: List<Long> = json["bytesList"]?.asJsonArray?.let {
                gson.fromJson(it, longListType)
            } ?: ThroughputStats.Default.bytesList

            override val bytesSum: Long = json["bytesSum"]?.asLong ?: ThroughputStats.Default.bytesSum
            override val bytesMax: Long = json["bytesMax"]?.asLong ?: ThroughputStats.Default.bytesMax
            override val bytesMin: Long = json["bytesMin"]?.asLong ?: ThroughputStats.Default.bytesMin
            override val bytesStDev: Double = json["bytesStDev"]?.asDouble ?: ThroughputStats.Default.bytesStDev
            override val bytesAvg: Double = json["bytesAvg"]?.asDouble ?: ThroughputStats.Default.bytesAvg
            override val bytesMedian: Double = json["bytesMedian"]?.asDouble ?: ThroughputStats.Default.bytesMedian
            override val count: Int = json["count"]?.asInt ?: ThroughputStats.Default.count
            /**
             * Same fallback order as the download block: stored value, then computed from
             * bytesList, then -1.0 for an empty list.
             */
            override val p5: Double = json["p5"]?.asDouble ?: if (bytesList.isNotEmpty()) bytesList.percentile(5.0) else -1.0
            override val p25: Double = json["p25"]?.asDouble ?: if (bytesList.isNotEmpty()) bytesList.percentile(25.0) else -1.0
            override val p75: Double = json["p75"]?.asDouble ?: if (bytesList.isNotEmpty()) bytesList.percentile(75.0) else -1.0
            override val p95: Double = json["p95"]?.asDouble ?: if (bytesList.isNotEmpty()) bytesList.percentile(95.0) else -1.0

        }

        /**
         * These lists must be declared before init, because property initializers run in source
         * order and init fills them.
         */
        private val bufferingStates = mutableListOf<QualityDuration>()
        private val playingStates = mutableListOf<QualityDuration>()
        private val videoStartTime: Long

        init {
            // Each array element is decoded through the gson instance in the companion object, and
            // so through YoutubeQualityInfoSerializer.
            val bufferingList: List<QualityDuration> = json["bufferingStateList"]?.asJsonArray?.let {
                gson.fromJson(it, qualityListType)
            } ?: emptyList()

            val playingList: List<QualityDuration> = json["playingStateList"]?.asJsonArray?.let {
                gson.fromJson(it, qualityListType)
            } ?: emptyList()

            bufferingStates.addAll(bufferingList)
            playingStates.addAll(playingList)

            // Without state lists, read one entry per state and quality key
            if (bufferingStates.isEmpty() && playingStates.isEmpty()) {
                // States are the outer loop and qualities the inner one, so each list follows
                // VideoQuality declaration order. A pair whose key is absent adds nothing.
                json.apply {
                    PlaybackState.values().forEach {
                        VideoQuality.values().forEach { quality ->
                            getYoutubeResultInfo(it, quality)?.let {
                                // Only Buffering and Playing entries are kept. Pairs for any other
                                // PlaybackState are dropped.
                                when (it.first) {
                                    PlaybackState.Buffering -> bufferingStates.add(it.second)
                                    PlaybackState.Playing -> playingStates.add(it.second)
                                    else -> {}
                                }
                            }
                        }
                    }
                }
            }

            // An explicit videoStartTime always wins. Otherwise the value is totalBytes when code
            // equals 1, and -1 in every other case.
            videoStartTime = json["videoStartTime"]?.asLong ?: if (code == 1) totalBytes else -1L
        }

        /**
         * The three getters return the lists and value built in init. serialize writes them under
         * the same keys they were read from.
         */
        override val samples: List<QualityDuration>
            get() = bufferingStates
        override val totalTime: Long
            get() = videoStartTime
        override val errors: List<QualityDuration>
            get() = playingStates

        /**
         * Returns null when the flat key is missing. A present value is read with asLong as the
         * duration for that quality.
         */
        private fun JsonObject.getYoutubeResultInfo(state: PlaybackState, quality: VideoQuality): Pair<PlaybackState, QualityDuration>? {
            return buildKey(state, quality).let {
                val value = get(it)
                if (value == null) {
                    null
                } else {
                    Pair(state, QualityDuration(quality, value.asLong))
                }
            }
        }
    }

    companion object {
        /**
         * TypeToken keeps the generic element type, which Gson needs for List<Long> and
         * List<QualityDuration>.
         */
        private val longListType = object: TypeToken<List<Long>>() {}.type
        private val qualityListType = object: TypeToken<List<QualityDuration>>() {}.type

        /**
         * The type hierarchy adapter means any QualityDuration implementation inside a list is
         * written and read by YoutubeQualityInfoSerializer.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(QualityDuration::class.java, YoutubeQualityInfoSerializer())
            .create()

        /**
         * Appends the quality value, with its first letter upper-cased, to the state value. For
         * example, state value "s" and quality value "low" give "sLow".
         */
        private fun buildKey(playbackState: PlaybackState, quality: VideoQuality): String {
            // Locale.ENGLISH keeps the upper-casing independent of the device locale, so the same
            // key is built on every device.
            val qualityValue = quality.value.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(
                    Locale.ENGLISH
                ) else it.toString()
            }
            return "${playbackState.value}$qualityValue"
        }
    }
}
