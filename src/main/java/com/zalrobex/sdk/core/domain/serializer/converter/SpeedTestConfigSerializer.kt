/*
 * Converts a speed test ConnectionConfig to and from a Gson JSON tree, with most fields read from
 * JSON falling back to a default when their key is absent. serialize writes the top-level flags
 * and header lists directly. It hands profileInfo, ping and each stream profile to a nested
 * serializer through a dedicated Gson instance held in the companion object. deserialize wraps the
 * JSON object in a private read-only implementation whose properties are computed once, in its
 * constructor. Download and upload profiles share one stream serializer class but use separate
 * Gson instances, each seeded with its own direction's defaults, and stream profiles are written
 * flat, with connection and stream keys in one object.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ChunkUnit
import com.zalrobex.weplansdk.ConnectionConfig
import com.zalrobex.weplansdk.ConnectionSettings
import com.zalrobex.weplansdk.DownloadConfig
import com.zalrobex.weplansdk.PingSettings
import com.zalrobex.weplansdk.ProfileInfo
import com.zalrobex.weplansdk.StreamSettings
import com.zalrobex.weplansdk.UploadConfig
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Holds no per-instance state; the nested Gson instances it relies on are built once in the
 * companion object and reused by every instance.
 */
class SpeedTestConfigSerializer: ItemSerializer<ConnectionConfig> {

    /**
     * Returns null only for a null element; any other element that is not a JSON object fails the
     * JsonObject cast with ClassCastException. The result holds values already read, not the JSON
     * tree itself.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): ConnectionConfig? {
        return json?.let { SerializedSpeedTestConfig(it as JsonObject) }
    }

    /**
     * Each nested value goes through the Gson instance whose adapter matches its type, so the
     * written shape mirrors what SerializedSpeedTestConfig reads back. Key names here and in the
     * reader must stay identical for a round trip, e.g. pingParams is written under "ping" and
     * downloadHeaders under "downloadHeaderList".
     */
    override fun serialize(src: ConnectionConfig?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        return (src as? ConnectionConfig)?.let { speedTestConfig ->
            JsonObject().apply {
                add("profileInfo", profileInfoGson.toJsonTree(speedTestConfig.profileInfo, ProfileInfo::class.java))
                add("downloadProfiles", downloadGson.toJsonTree(speedTestConfig.downloadProfiles, streamSettingsListType))
                add("uploadProfiles", uploadGson.toJsonTree(speedTestConfig.uploadProfiles, streamSettingsListType))
                add("ping", pingGson.toJsonTree(speedTestConfig.pingParams, PingSettings::class.java))
                addProperty("doPingIcmp", speedTestConfig.doPingIcmp)
                addProperty("doPingHttp", speedTestConfig.doPingHttp)
                addProperty("doDownload", speedTestConfig.doDownload)
                addProperty("doUpload", speedTestConfig.doUpload)
                addProperty("waitTimeMillis", speedTestConfig.waitTimeMillis)
                add("downloadHeaderList", plainGson.toJsonTree(speedTestConfig.downloadHeaders, stringListType))
                add("uploadHeaderList", plainGson.toJsonTree(speedTestConfig.uploadHeaders, stringListType))
                addProperty("includeRawSnapshotBytes", speedTestConfig.includeRawSnapshotBytes)
            }
        }
    }

    /**
     * The json parameter is not kept as a property: every value below is evaluated during
     * construction, in declaration order, so a malformed value fails here rather than on later
     * access. A missing scalar key yields the ConnectionConfig.Default value, but a key present
     * with JSON null is not treated as missing, because get returns JsonNull and its asBoolean or
     * asLong throws.
     */
    private class SerializedSpeedTestConfig(
        json: JsonObject
    ): ConnectionConfig {
        /**
         * asJsonObject throws IllegalStateException when the value is not an object (JSON null
         * included), so only an absent key reaches ProfileInfo.Default.
         */
        override val profileInfo: ProfileInfo =
            json.get("profileInfo")?.asJsonObject?.let {
                profileInfoGson.fromJson(it, ProfileInfo::class.java)
            } ?: ProfileInfo.Default
        /**
         * getAsJsonArray returns null for an absent key and Gson's fromJson returns null for a
         * null tree, so a missing list becomes an empty list, not a default profile set. Each
         * element is parsed by the download stream serializer and then wrapped as a
         * DownloadConfig; e.g. [{"parallelStreams":4}] gives one profile with 4 streams and every
         * other field from DownloadConfig.Default.
         */
        override val downloadProfiles: List<DownloadConfig> =
            (downloadGson.fromJson<List<StreamSettings>?>(json.getAsJsonArray("downloadProfiles"), streamSettingsListType))?.map { DownloadStreamSettings(it) }.orEmpty()
        /**
         * Same path as the download list but parsed with uploadGson, so missing stream fields take
         * UploadConfig.Default values instead.
         */
        override val uploadProfiles: List<UploadConfig> =
            (uploadGson.fromJson<List<StreamSettings>?>(json.getAsJsonArray("uploadProfiles"), streamSettingsListType))?.map { UploadStreamSettings(it) }.orEmpty()

        /**
         * A present ping object is read by PingSettingsSerializer, whose fields fall back one by
         * one; an absent ping key gives PingSettings.Default as a whole.
         */
        override val pingParams: PingSettings =
            json.get("ping")?.asJsonObject?.let {
                pingGson.fromJson(it, PingSettings::class.java)
            } ?: PingSettings.Default

        override val doDownload: Boolean = json.get("doDownload")?.asBoolean ?: ConnectionConfig.Default.doDownload
        override val doUpload: Boolean = json.get("doUpload")?.asBoolean ?: ConnectionConfig.Default.doUpload
        override val doPingIcmp: Boolean = json.get("doPingIcmp")?.asBoolean ?: ConnectionConfig.Default.doPingIcmp
        override val doPingHttp: Boolean = json.get("doPingHttp")?.asBoolean ?: ConnectionConfig.Default.doPingHttp
        /**
         * asLong also parses a numeric string, so "500" and 500 both give 500.
         */
        override val waitTimeMillis: Long = json.get("waitTimeMillis")?.asLong ?: ConnectionConfig.Default.waitTimeMillis
        /**
         * Header lists fall back to ConnectionConfig.Default when absent, like the boolean flags around them.
         */
        override val downloadHeaders: List<String> = plainGson.fromJson<List<String>?>(json.getAsJsonArray("downloadHeaderList"), stringListType) ?: ConnectionConfig.Default.downloadHeaders
        /**
         * Unlike the profile lists, an absent header list yields the default list rather than an
         * empty one, while an explicit [] stays empty because fromJson then returns a non-null
         * empty list.
         */
        override val uploadHeaders: List<String> = plainGson.fromJson<List<String>?>(json.getAsJsonArray("uploadHeaderList"), stringListType) ?: ConnectionConfig.Default.uploadHeaders
        override val includeRawSnapshotBytes: Boolean = json.get("includeRawSnapshotBytes")?.asBoolean ?: ConnectionConfig.Default.includeRawSnapshotBytes
    }

    /**
     * Each Gson below is built once when the companion is initialised and reused by every call, so
     * no adapter registration happens per conversion.
     */
    companion object ConfigSerializerCompanion {
        /**
         * The anonymous TypeToken subclass captures the generic element type, which Gson needs to
         * pick the StreamSettings adapter for each list element instead of treating the list as
         * raw.
         */
        private val streamSettingsListType = object : TypeToken<List<StreamSettings>>() {}.type
        private val stringListType = object : TypeToken<List<String>>() {}.type
        /**
         * Has no adapters registered; it only converts the two header lists of plain strings.
         */
        private val plainGson = GsonBuilder().create()

        /**
         * registerTypeHierarchyAdapter matches StreamSettings and every subtype, so the
         * DownloadStreamSettings wrappers passed to serialize also reach this serializer rather
         * than reflective field access.
         */
        private val downloadGson = GsonBuilder()
            .registerTypeHierarchyAdapter(StreamSettings::class.java, SpeedtestStreamSettingsSerializer(DownloadConfig.Default))
            .create()

        /**
         * Identical to downloadGson except for the defaults it injects, which is why the two
         * directions need separate Gson instances.
         */
        private val uploadGson = GsonBuilder()
            .registerTypeHierarchyAdapter(StreamSettings::class.java, SpeedtestStreamSettingsSerializer(UploadConfig.Default))
            .create()

        private val pingGson = GsonBuilder()
            .registerTypeHierarchyAdapter(PingSettings::class.java, PingSettingsSerializer(ConnectionConfig.Default.pingParams))
            .create()

        private val profileInfoGson = GsonBuilder()
            .registerTypeHierarchyAdapter(ProfileInfo::class.java, SpeedTestProfileInfoSerializer())
            .create()
    }

    // Exposes parsed stream settings as a download profile
    private class DownloadStreamSettings(
        private val settings: StreamSettings,
    ): DownloadConfig, StreamSettings by settings

    // Exposes parsed stream settings as an upload profile
    private class UploadStreamSettings(
        private val settings: StreamSettings,
    ): UploadConfig, StreamSettings by settings

    /**
     * Converts one stream profile; default supplies the stream-level fallbacks and, through its
     * connectionSettings, the fallbacks for the nested connection fields.
     */
    private class SpeedtestStreamSettingsSerializer(
        private val default: StreamSettings
    ): ItemSerializer<StreamSettings> {

        /**
         * Built once per serializer from that direction's default, so download and upload
         * connection settings fall back independently.
         */
        private val connectionSettingsSerializer: ItemSerializer<ConnectionSettings> =
            SpeedtestConnectionSettingsSerialized(default.connectionSettings)

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): StreamSettings? {
            // The same flat object goes to both readers: the connection serializer picks out its
            // five keys, while SerializedStreamSettings reads the stream keys and ignores the
            // rest. For example {"parallelStreams":4,"soTimeout":2000} gives 4 parallel streams
            // and a soTimeout of 2000, with all else from default.
            return json?.let {
                SerializedStreamSettings(
                    json = it as JsonObject,
                    default = default,
                    connectionSettings = connectionSettingsSerializer.deserialize(json, typeOfT, context) ?: default.connectionSettings
                )
            }
        }

        override fun serialize(src: StreamSettings?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
            // Starts from the connection settings object and adds the stream keys to it, producing
            // the same flat layout that deserialize reads back.
            return (src as? StreamSettings)?.let {
                (connectionSettingsSerializer.serialize(it.connectionSettings, typeOfSrc, context) as JsonObject?)?.apply {
                    addProperty("profileName", it.profileName)
                    addProperty("chunkSize", it.chunkSize)
                    // Writes the unit's value string, which the reader maps back with
                    // ChunkUnit.fromValue.
                    addProperty("chunkUnit", it.chunkUnit.value)
                    addProperty("maxChunks", it.maxChunks)
                    addProperty("parallelStreams", it.parallelStreams)
                    addProperty("streamDelay", it.streamDelay)
                    addProperty("removeEvery", it.removeEvery)
                    addProperty("maxTimeSeconds", it.maxTimeSeconds)
                    addProperty("samplingMillis", it.samplingMillis)
                    addProperty("timeAuto", it.timeAuto)
                    addProperty("snapshotsWindowCount", it.snapshotsWindowCount)
                    addProperty("percentageThreshold", it.percentageThreshold)
                    addProperty("maxTimeReductionPerSnapshot", it.maxTimeReductionPerSnapshot)
                    addProperty("maxFollowingSnapshotsForceEnd", it.maxFollowingSnapshotsForceEnd)
                    addProperty("snapshotPercentageStart", it.snapshotPercentageStart)
                    addProperty("snapshotPercentageEnd", it.snapshotPercentageEnd)
                }
            }
        }

        companion object {

            /**
             * Receives the already-parsed connection settings as a constructor property, so it
             * reads only stream-level keys; like the outer config it keeps no reference to the
             * JSON.
             */
            private class SerializedStreamSettings(
                json: JsonObject,
                default: StreamSettings,
                override val connectionSettings: ConnectionSettings
            ): StreamSettings {
                override val profileName: String =
                    json.get("profileName")?.asString ?: default.profileName
                override val chunkSize: Int =
                    json.get("chunkSize")?.asInt ?: default.chunkSize
                /**
                 * Unlike every other field here, an absent chunkUnit falls back to ChunkUnit.MB,
                 * not to default.chunkUnit.
                 */
                override val chunkUnit: ChunkUnit =
                    json.get("chunkUnit")?.asString?.let { ChunkUnit.fromValue(it) } ?: ChunkUnit.MB
                override val maxChunks: Int =
                    json.get("maxChunks")?.asInt ?: default.maxChunks
                override val parallelStreams: Int =
                    json.get("parallelStreams")?.asInt ?: default.parallelStreams
                override val streamDelay: Long =
                    json.get("streamDelay")?.asLong ?: default.streamDelay
                override val removeEvery: Int =
                    json.get("removeEvery")?.asInt ?: default.removeEvery
                override val maxTimeSeconds: Int =
                    json.get("maxTimeSeconds")?.asInt ?: default.maxTimeSeconds
                override val samplingMillis: Long =
                    json.get("samplingMillis")?.asLong ?: default.samplingMillis
                override val timeAuto: Boolean =
                    json.get("timeAuto")?.asBoolean ?: default.timeAuto
                override val snapshotsWindowCount: Int =
                    json.get("snapshotsWindowCount")?.asInt ?: default.snapshotsWindowCount
                override val percentageThreshold: Double =
                    json.get("percentageThreshold")?.asDouble ?: default.percentageThreshold
                override val maxTimeReductionPerSnapshot: Long =
                    json.get("maxTimeReductionPerSnapshot")?.asLong ?: default.maxTimeReductionPerSnapshot
                override val maxFollowingSnapshotsForceEnd: Int =
                    json.get("maxFollowingSnapshotsForceEnd")?.asInt ?: default.maxFollowingSnapshotsForceEnd
                override val snapshotPercentageStart: Float =
                    json.get("snapshotPercentageStart")?.asFloat ?: default.snapshotPercentageStart
                override val snapshotPercentageEnd: Float =
                    json.get("snapshotPercentageEnd")?.asFloat ?: default.snapshotPercentageEnd

            }
        }
    }

    /**
     * Reads and writes the three ping fields as one flat object.
     */
    private class PingSettingsSerializer(
        private val default: PingSettings
    ): ItemSerializer<PingSettings> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): PingSettings? {
            return json?.let {
                SerializedPingSettings(it as JsonObject)
            }
        }

        override fun serialize(src: PingSettings?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
            return (src as? PingSettings)?.let {
                JsonObject().apply {
                    addProperty("packetSize", it.packetSize)
                    addProperty("count", it.count)
                    addProperty("intervalSeconds", it.intervalSeconds)
                }
            }
        }

        companion object {
            /**
             * Each absent key falls back on its own to PingSettings.Default, e.g. {"count":10}
             * gives count 10 with packetSize and intervalSeconds taken from that default.
             */
            private class SerializedPingSettings(
                json: JsonObject
            ): PingSettings {
                override val packetSize: Int =
                    json.get("packetSize")?.asInt ?: PingSettings.Default.packetSize
                override val count: Int =
                    json.get("count")?.asInt ?: PingSettings.Default.count
                override val intervalSeconds: Double =
                    json.get("intervalSeconds")?.asDouble ?: PingSettings.Default.intervalSeconds
            }
        }
    }

    private class SpeedtestConnectionSettingsSerialized(
        private val default: ConnectionSettings
    ): ItemSerializer<ConnectionSettings> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): ConnectionSettings? {
            return json?.let {
                SerializedConnectionSettings(
                    json = it as JsonObject,
                    default = default
                )
            }
        }

        /**
         * Emits only the five connection keys; SpeedtestStreamSettingsSerializer then adds its
         * stream keys to the returned object.
         */
        override fun serialize(src: ConnectionSettings?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
            return (src as? ConnectionSettings)?.let {
                JsonObject().apply {
                    addProperty("forceIpv4", it.forceIpv4)
                    addProperty("connectTimeout", it.connectTimeout)
                    addProperty("soTimeout", it.soTimeout)
                    addProperty("recvBuffer", it.recvBuffer)
                    addProperty("sendBuffer", it.sendBuffer)
                }
            }
        }

        companion object {
            /**
             * Fields fall back to the constructor's default, which is the direction-specific
             * connectionSettings passed in by SpeedtestStreamSettingsSerializer.
             */
            private class SerializedConnectionSettings(
                json: JsonObject,
                default: ConnectionSettings
            ): ConnectionSettings {
                override val forceIpv4: Boolean =
                    json.get("forceIpv4")?.asBoolean ?: default.forceIpv4
                override val connectTimeout: Int =
                    json.get("connectTimeout")?.asInt ?: default.connectTimeout
                override val soTimeout: Int =
                    json.get("soTimeout")?.asInt ?: default.soTimeout
                override val recvBuffer: Int =
                    json.get("recvBuffer")?.asInt ?: default.recvBuffer
                override val sendBuffer: Int =
                    json.get("sendBuffer")?.asInt ?: default.sendBuffer
            }
        }
    }

    /**
     * Takes no default of its own; absent keys in SerializedProfileInfo come from
     * ProfileInfo.Default, and a non-object element fails the JsonObject cast.
     */
    private class SpeedTestProfileInfoSerializer: ItemSerializer<ProfileInfo> {
        override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): ProfileInfo?{
            return json?.let {
                SerializedProfileInfo(it as JsonObject)
            }
        }

        /**
         * Writes the six profile-name strings under the same keys that SerializedProfileInfo
         * reads.
         */
        override fun serialize(src: ProfileInfo?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
            return (src as? ProfileInfo)?.let {
                JsonObject().apply {
                    addProperty("default", it.default)
                    addProperty("wifi", it.wifi)
                    addProperty("coverage2G", it.coverage2G)
                    addProperty("coverage3G", it.coverage3G)
                    addProperty("coverage4G", it.coverage4G)
                    addProperty("coverage5G", it.coverage5G)
                }
            }
        }

        companion object {
            private class SerializedProfileInfo(
                json: JsonObject
            ): ProfileInfo {
                override val default: String =
                    json.get("default")?.asString ?: ProfileInfo.Default.default
                override val wifi: String =
                    json.get("wifi")?.asString ?: ProfileInfo.Default.wifi
                override val coverage2G: String =
                    json.get("coverage2G")?.asString ?: ProfileInfo.Default.coverage2G
                override val coverage3G: String =
                    json.get("coverage3G")?.asString ?: ProfileInfo.Default.coverage3G
                override val coverage4G: String =
                    json.get("coverage4G")?.asString ?: ProfileInfo.Default.coverage4G
                override val coverage5G: String =
                    json.get("coverage5G")?.asString ?: ProfileInfo.Default.coverage5G
            }
        }
    }
}
