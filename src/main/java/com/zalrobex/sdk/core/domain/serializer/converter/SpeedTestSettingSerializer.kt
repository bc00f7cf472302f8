/*
 * Converts SpeedTestSetting to and from a JSON object with "kpi", "config" and "server" members.
 * Both directions use one Gson, built lazily in the companion. Reading wraps the object in
 * SpeedTestSettingImpl, which parses every field once at construction and uses a default for any
 * key that is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ConnectionConfig
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.SpeedTestKpi
import com.zalrobex.weplansdk.SpeedTestSetting
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class SpeedTestSettingSerializer: ItemSerializer<SpeedTestSetting> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SpeedTestSetting? {
        // A null element gives null, and any element that is not an object fails the cast with
        // ClassCastException.
        return json?.let {
            SpeedTestSettingImpl(
                it as JsonObject
            )
        }
    }

    override fun serialize(
        src: SpeedTestSetting?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                add("kpi", gson.toJsonTree(it.kpi, SpeedTestKpi::class.java))
                add("config", gson.toJsonTree(it.config, ConnectionConfig::class.java))
                add("server", gson.toJsonTree(it.server, TestPoint::class.java))
            }
        }
    }

    private companion object {
        /**
         * Built on first access, so the factory runs only once a setting is actually converted;
         * the nested Impl class reads this same instance.
         */
        private val gsonLazy: Lazy<Gson> = lazy {
            GsonFactory.create(
                listOf(
                    TestPoint::class.java,
                    ConnectionConfig::class.java,
                    SpeedTestKpi::class.java,
                )
            )
        }

        private val gson: Gson by gsonLazy

    }

    private class SpeedTestSettingImpl(json: JsonObject): SpeedTestSetting {

        /**
         * A missing "kpi" key falls back to the kpi of SpeedTestSetting.empty, so the field is
         * never null.
         */
        override val kpi: SpeedTestKpi = json.get("kpi")?.asJsonObject?.let {
            gson.fromJson(it, SpeedTestKpi::class.java)
        } ?: SpeedTestSetting.empty.kpi

        override val config: ConnectionConfig = json.get("config")?.asJsonObject?.let {
            gson.fromJson(it, ConnectionConfig::class.java)
        } ?: SpeedTestSetting.empty.config

        /**
         * Unlike kpi and config, the element goes to Gson without asJsonObject, and a missing key
         * yields TestPoint.empty.
         */
        override val server: TestPoint = json.get("server")?.let {
            gson.fromJson(it, TestPoint::class.java)
        } ?: TestPoint.empty

    }
}
