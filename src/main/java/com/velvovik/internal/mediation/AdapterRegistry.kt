/*
 * Keeps the shared registries of MediationConstants entries and the adapters they hold. Entries
 * are looked up by adapter name or by id in registeredNetworks, and by index in networks. fromJson
 * and disableAdapters change the registries while holding MediationConstants.lock.
 * configureAdapters clears every adapter's parameters under that lock, then merges JSON into each
 * adapter's config under that config's own lock. Mute changes can be posted to CASHandler, which
 * then forwards them to initialized adapters.
 */
package com.velvovik.internal.mediation

import android.util.Log

import com.velvovik.internal.LogPrinter
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.toParamsMap
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.android.CAS

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

internal abstract class AdapterRegistry {

    companion object {

        fun getDefault() = MediationConstants.defaultNetwork

        /**
         * Scans registeredNetworks, skipping null slots, and returns the first entry whose
         * adapterName() equals the name exactly (case-sensitive), or null.
         */
        fun findByName(name: String): MediationConstants? {
            for(i in MediationConstants.registeredNetworks.indices) {
                val network = MediationConstants.registeredNetworks[i]
                if (network != null && network.adapterName() == name) return network
            }
            return null
        }

        /**
         * Adapters that are null or not yet initialized are skipped. A throwing adapter only logs
         * a warning, so the remaining networks still receive the change.
         */
        fun setMuteSounds(value: Boolean) {
            for(network in MediationConstants.networks) {
                val adapter = network?.adapter ?: continue
                try {
                    if (adapter.isInitialized()) {
                        adapter.onMuteAdSoundsChanged(value)
                    }
                } catch (e: Throwable) {
                    Log.w("CAS.AI", adapter.logTag + ": Update mute sounds" + ThrowableFormatter.format(e, StringBuilder(": ")))
                }
            }
        }

        /**
         * getOrNull gives null for a negative or too-large index, so -1 and unknown ids fall back
         * to the default network, as does a null slot.
         */
        fun getByIndex(index: Int): MediationConstants {
            return MediationConstants.networks.getOrNull(index) ?: MediationConstants.defaultNetwork
        }

        /**
         * Gives one char per networks slot; with three slots where only index 1 is enabled the
         * result is "010", and null slots count as '0'.
         */
        fun getEnabledMask() = String(CharArray(MediationConstants.networks.size) { index ->
            if (MediationConstants.networks[index]?.isEnabled() == true) '1' else '0'
        })

        /**
         * Resolution order: an entry already registered at id, then a name match when id is
         * negative, otherwise a new entry. A negative id with an unmatched name creates a fresh,
         * unregistered instance on every call.
         */
        fun fromJson(json: JSONObject): MediationConstants {
            val id = json.optInt("id", -1)
            synchronized(MediationConstants.lock) {
                MediationConstants.registeredNetworks.getOrNull(id)?.let {
                    return it
                }

                // opt returns any JSON type, so toString turns a non-string "net" value into its
                // text.
                val sourceName = json.opt("net")?.toString()
                if (id < 0 && sourceName != null) {
                    val existingAdapter = findByName(sourceName)
                    if (existingAdapter != null) {
                        return existingAdapter
                    }
                }

                val instance = if (sourceName == "AdMob")
                    MediationConstants(30, id, "DSPExchange")
                else MediationConstants(32, id, sourceName ?: "Custom")

                // Pads with nulls so the list index equals id; for id 3 and size 1, slots 1 and 2
                // become null and the entry lands at 3.
                if (id >= 0) {
                    while (MediationConstants.registeredNetworks.size <= id) {
                        MediationConstants.registeredNetworks.add(null)
                    }
                    MediationConstants.registeredNetworks[id] = instance
                }
                return instance
            }
        }

        /**
         * Because parameters are cleared first, the first JSON entry for an adapter builds a new
         * map via toParamsMap, and later entries with the same id merge into it with lowercased
         * keys.
         */
        fun configureAdapters(adaptersConfig: JSONArray?) {
            synchronized(MediationConstants.lock) {
                MediationConstants.networks.forEach {
                    it?.adapter?.config?.parameters = null
                }
            }

            if (adaptersConfig == null) return

            for(index in 0 until adaptersConfig.length()) {
                try {
                    val json = adaptersConfig.optJSONObject(index) ?: continue
                    val adapterId = json.optInt("id", -1)
                    // A missing "id" gives -1, which getByIndex maps to the default network.
                    val networkClass = getByIndex(adapterId)
                    val adapter = networkClass.resolveAdapter(false)
                    // Disabled adapters keep no configuration.
                    if (adapter === DisabledAdapter.instance) continue
                    synchronized(adapter.config.lock) {
                        val params = adapter.config.parameters
                        if (params != null) {
                            val keys = json.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                params[key.lowercase(Locale.ROOT)] = json[key]
                            }
                        } else adapter.config.parameters = json.toParamsMap()
                    }
                } catch (e: Throwable) {
                    LogPrinter.print("Service: Configure adapter", ThrowableFormatter.format(e, StringBuilder(": ")), 6, "CAS.AI")
                }
            }
        }

        /**
         * Runs setMuteSounds later on CASHandler rather than on the caller's thread.
         */
        fun postMuteSounds(isMuted: Boolean) {
            CASHandler.post {
                setMuteSounds(isMuted)
            }
        }

        /**
         * Unknown names are ignored; disabledBy appears only in the debug log.
         */
        fun disableAdapters(classNames: List<String>, disabledBy: String) {
            synchronized(MediationConstants.lock) {
                classNames.forEach { className ->
                    findByName(className)?.let { network ->
                        if (CAS.settings.debugMode) {
                            Log.d("CAS.AI", "Service: ${network.networkName} Adapter disabled by $disabledBy")
                        }
                        network.adapter = DisabledAdapter.instance
                    }
                }
            }
        }
    }
}
