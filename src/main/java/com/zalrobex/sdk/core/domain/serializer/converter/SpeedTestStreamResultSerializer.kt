/*
 * Converts SpeedTestStreamResult to and from JSON, handing nested stats, error, cell and list
 * values to one lazily built Gson that the companion holds together with cached list Types.
 * Serializing leaves out optional parts that are null, negative byte counters and an empty
 * snapshot list. Reading restores a default for whatever is missing, so an omitted value comes
 * back as that default rather than as it was written. SpeedTestStreamResultImpl parses every field
 * once in its constructor, in declaration order, and the zero-run counts rely on that order
 * because they read the already set snapshotByteList.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.SpeedTestStreamError
import com.zalrobex.weplansdk.SpeedTestStreamResult
import com.zalrobex.weplansdk.StreamStats
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SpeedTestStreamResultSerializer : ItemSerializer<SpeedTestStreamResult> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SpeedTestStreamResult? {
        // Null yields null, and an element that is not an object fails the cast.
        return json?.let {
            SpeedTestStreamResultImpl(it as JsonObject)
        }
    }

    override fun serialize(
        src: SpeedTestStreamResult?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if (src == null) return null

        return JsonObject().apply {
            addProperty("profileName", src.profileName)
            // Each optional value is added only when non-null, so readers see a missing key rather
            // than a JSON null.
            src.statsSession?.let { add("statsSession", gson.toJsonTree(it, StreamStats::class.java)) }
            src.stats?.let { add("stats", gson.toJsonTree(it, StreamStats::class.java)) }
            src.statsTrimmedZeros?.let { add("statsTrimmedZeros", gson.toJsonTree(it, StreamStats::class.java)) }
            src.error?.let { add("error", gson.toJsonTree(it, SpeedTestStreamError::class.java)) }
            src.primaryCellStart?.let { add("primaryCellStart", gson.toJsonTree(it, Cell::class.java)) }
            // Secondary cell lists are always written, so an empty list appears as [] rather than
            // being left out.
            add("secondaryCellListStart", gson.toJsonTree(src.secondaryCellListStart, cellListType))
            src.primaryCellEnd?.let { add("primaryCellEnd", gson.toJsonTree(it, Cell::class.java)) }
            add("secondaryCellListEnd", gson.toJsonTree(src.secondaryCellListEnd, cellListType))
            addProperty("dnsLookupTimeMillis", src.dnsLookupTimeMillis)
            addProperty("serverInfo", src.serverInfo)
            val globalBytes = src.bytesGlobal
            // Negative counters are left out, and reading turns a missing counter into -1, so a
            // value of -7 written here reads back as -1.
            if (globalBytes >= 0) addProperty("bytesGlobal", globalBytes)
            val appBytes = src.bytesApp
            if (appBytes >= 0) addProperty("bytesApp", appBytes)
            addProperty("snapshotSamplingMillis", src.snapshotSamplingMillis)
            // An empty list is omitted, and reading then falls back to the list inside "stats" or
            // to an empty list.
            if (src.snapshotByteList.isNotEmpty()) {
                add("snapshotByteList", gson.toJsonTree(src.snapshotByteList, longListType))
            }
            addProperty("snapshotZerosStart", src.snapshotZerosStart)
            addProperty("snapshotZerosEnd", src.snapshotZerosEnd)
        }
    }

    private companion object {
        private val gsonLazy: Lazy<Gson> = lazy {
            GsonFactory.create(
                listOf(
                    Cell::class.java,
                    StreamStats::class.java,
                    SpeedTestStreamError::class.java
                )
            )
        }

        private val longListTypeLazy: Lazy<Type> = lazy {
            object : TypeToken<List<Long>>() {}.type
        }

        /**
         * Unlike the Gson and the Long list type, this Type is created eagerly when the companion
         * initializes.
         */
        private val cellListType: Type = object : TypeToken<List<Cell>>() {}.type

        private val gson: Gson by gsonLazy

        private val longListType: Type by longListTypeLazy
    }

    private class SpeedTestStreamResultImpl(json: JsonObject) : SpeedTestStreamResult {

        override val profileName: String =
            json.get("profileName")?.asString ?: "Unknown"
        override val statsSession: StreamStats? =
            json.get("statsSession")?.asJsonObject?.let { gson.fromJson(it, StreamStats::class.java) }

        override val stats: StreamStats? = json.get("stats")?.asJsonObject?.let {
            gson.fromJson(it, StreamStats::class.java)
        }

        override val statsTrimmedZeros: StreamStats? =
            json.get("statsTrimmedZeros")?.asJsonObject?.let { gson.fromJson(it, StreamStats::class.java) }

        override val error: SpeedTestStreamError? = json.get("error")?.asJsonObject?.let {
            gson.fromJson(it, SpeedTestStreamError::class.java)
        }

        /**
         * Gson returns null for a null element, so a missing "primaryCellStart" key gives a null
         * cell without an explicit check.
         */
        override val primaryCellStart: Cell? = gson.fromJson(
            json.get("primaryCellStart")?.asJsonObject,
            Cell::class.java
        )

        override val secondaryCellListStart: List<Cell> = json.get("secondaryCellListStart")
            ?.asJsonArray
            ?.let { gson.fromJson<List<Cell>>(it, cellListType) }
            ?: emptyList()

        override val primaryCellEnd: Cell? = gson.fromJson(
            json.get("primaryCellEnd")?.asJsonObject,
            Cell::class.java
        )

        override val secondaryCellListEnd: List<Cell> = json.get("secondaryCellListEnd")
            ?.asJsonArray
            ?.let { gson.fromJson<List<Cell>>(it, cellListType) }
            ?: emptyList()

        override val dnsLookupTimeMillis: Long = json.get("dnsLookupTimeMillis")?.asLong ?: -1L
        override val serverInfo: String = json.get("serverInfo")?.asString ?: ""

        /**
         * A missing key gives -1, which also covers negative values that serialize left out.
         */
        override val bytesGlobal: Long = json.get("bytesGlobal")?.asLong ?: -1L
        override val bytesApp: Long = json.get("bytesApp")?.asLong ?: -1L

        // Falls back to the value nested in "stats" when the top-level one is absent
        override val snapshotSamplingMillis: Long = json.get("snapshotSamplingMillis")?.asLong
            ?: json.get("stats")?.asJsonObject?.get("snapshotSamplingMillis")?.asLong
            ?: -1L

        // Falls back to the list nested in "stats" when the top-level one is absent
        override val snapshotByteList: List<Long> = json.getAsJsonArray("snapshotByteList")
            ?.let { gson.fromJson<List<Long>>(it, longListType) }
            ?: json.get("stats")?.asJsonObject
                ?.getAsJsonArray("snapshotByteList")
                ?.let { gson.fromJson<List<Long>>(it, longListType) }
            ?: emptyList()

        // Number of leading snapshots without bytes
        private val zerosStartLazy = lazy {
            // Counts values up to the first positive one, so zeros and negatives both count; [0,
            // 0, 5, 0] gives 2, and an all-zero list of length 3 gives 3.
            var count = 0
            for (value in snapshotByteList) {
                if (value > 0) break
                count++
            }
            count
        }

        // Number of trailing snapshots without bytes
        private val zerosEndLazy = lazy {
            var count = 0
            // Same count taken from the end: [0, 0, 5, 0] gives 1, and an empty list gives 0 at
            // both ends.
            for (value in snapshotByteList.asReversed()) {
                if (value > 0) break
                count++
            }
            count
        }

        /**
         * A stored count wins, and the list is scanned only when the key is absent, since the lazy
         * value is read only on that branch.
         */
        override val snapshotZerosStart: Int = json.get("snapshotZerosStart")?.asInt
            ?: zerosStartLazy.value

        override val snapshotZerosEnd: Int = json.get("snapshotZerosEnd")?.asInt
            ?: zerosEndLazy.value
    }
}
