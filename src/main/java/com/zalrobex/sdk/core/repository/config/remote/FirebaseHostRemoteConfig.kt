/*
 * A broadcast receiver answers requests for the current settings of one KPI. It reads an integer
 * code from the request intent and maps it to a HostKpi. Inside doAsync it loads that KPI's
 * current settings through the BuildInfo repository chain and turns them into JSON. send then
 * broadcasts the reply, which holds the same code and the JSON, to this app's own package under an
 * action derived from the package name. Requests with an unknown code get no reply.
 */
package com.zalrobex.sdk.core.repository.config.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrobex.sdk.core.domain.controller.kpi.ping.model.PingSettings
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings.TraceRouteSettings
import com.zalrobex.sdk.core.domain.controller.kpi.youtube.settings.YoutubeSettings
import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.BuildInfo
import com.zalrobex.weplansdk.SpeedTestSetting
import com.zalrobex.weplansdk.VideoSettings
import com.zalrobex.weplansdk.WebSettings

abstract class FirebaseHostRemoteConfig {

    /**
     * These codes are the integer values carried in intent extras. Requests use them and replies
     * echo them back.
     */
    enum class HostKpi(val code: Int) {
        Unknown(0),
        Video(1),
        Web(2),
        SpeedTest(3),
        TraceRoute(4),
        Youtube(5),
        Ping(6);

        companion object {
            /**
             * Any integer with no matching entry maps to Unknown. For example, 9 gives Unknown,
             * and so does the default 0.
             */
            fun fromCode(code: Int) = values().find { it.code == code } ?: Unknown
        }
    }

    class SdkReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            // A request without the extra gets Unknown's code 0, so it is dropped in the when
            // below.
            val code = intent.getIntExtra(REQUEST_EXTRA, HostKpi.Unknown.code)
            val hostKpi = HostKpi.fromCode(code)

            doAsync {
                // Each branch reads one KPI's current settings and serializes them. The reply is
                // sent only after this finishes, from the same doAsync block.
                val json = when (hostKpi) {
                    HostKpi.Video -> videoSettings(context).toJsonString()
                    HostKpi.Web -> webSettings(context).toJsonString()
                    HostKpi.SpeedTest -> speedTestSettings(context).toJsonString()
                    HostKpi.TraceRoute -> traceRouteSettings(context).toJsonString()
                    HostKpi.Youtube -> youtubeSettings(context).toJsonString()
                    HostKpi.Ping -> pingSettings(context).toJsonString()
                    // Unknown requests get no reply
                    else -> return@doAsync
                }

                send(context, hostKpi, json)
            }
        }

        /**
         * Each helper follows the same chain, BuildInfo, then repositories, then KPI settings,
         * then one KPI, then getCurrent, so every reply reflects the value current at request
         * time.
         */
        private fun videoSettings(context: Context): VideoSettings {
            return BuildInfo.get(context).getRepositories().getKpiSettings().getVideo().getCurrent()
        }

        private fun webSettings(context: Context): WebSettings {
            return BuildInfo.get(context).getRepositories().getKpiSettings().getWeb().getCurrent()
        }

        private fun speedTestSettings(context: Context): SpeedTestSetting {
            return BuildInfo.get(context).getRepositories().getKpiSettings().getSpeedTest().getCurrent()
        }

        private fun traceRouteSettings(context: Context): TraceRouteSettings {
            return BuildInfo.get(context).getRepositories().getKpiSettings().getTraceRoute().getCurrent()
        }

        private fun youtubeSettings(context: Context): YoutubeSettings {
            return BuildInfo.get(context).getRepositories().getKpiSettings().getYoutube().getCurrent()
        }

        private fun pingSettings(context: Context): PingSettings {
            return BuildInfo.get(context).getRepositories().getKpiSettings().getPing().getCurrent()
        }
    }

    companion object {
        /**
         * The action is prefixed with the app's package name, so each host app listens on its own
         * action string.
         */
        private fun getAction(context: Context) = "${context.applicationInfo.packageName}.zalrobex.weplansdk.kpi.settings.receive"
        private const val REQUEST_EXTRA = "KPI_SETTINGS_REQUEST"
        private const val EXTRA = "KPI_SETTINGS_VALUE"

        /**
         * The reply reuses REQUEST_EXTRA for the code, so a listener can tell which KPI the JSON
         * in EXTRA belongs to. setPackage limits delivery to this package.
         */
        fun send(context: Context, hostKpi: HostKpi, json: String) {
            Intent().apply {
                setPackage(context.packageName)
                action = getAction(context)
                putExtra(REQUEST_EXTRA, hostKpi.code)
                putExtra(EXTRA, json)
            }.also {
                context.sendBroadcast(it)
            }
        }
    }

}
