/*
 * Holds the login reply that Gson builds from JSON and exposes it through the SdkLoginSettings
 * interfaces. Each nested block of the reply lands in its own private field. The getters wrap
 * those fields in anonymous or private adapter objects, made anew on every call, so values are
 * read from the parsed response at call time. The Amazon credential pairs the auth block with the
 * kpiEndpointV2 block, so one object gives both the keys and the endpoint name and region for each
 * stream. Nothing here writes the fields after deserialization.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.weplansdk.ApiCredential
import com.zalrobex.weplansdk.AmazonCredential
import com.zalrobex.weplansdk.AuthCredentials
import com.zalrobex.weplansdk.FirehoseStream
import com.zalrobex.weplansdk.JsonConvertible
import com.zalrobex.weplansdk.KpiConfigSource
import com.zalrobex.weplansdk.SdkAccount
import com.zalrobex.weplansdk.SdkConfig
import com.zalrobex.weplansdk.SdkLoginSettings
import com.zalrobex.weplansdk.SdkSubscription
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginResponse: SdkLoginSettings {

    /**
     * Wrapper for the sareco block; the private setter means optIn is only written by Gson through
     * reflection, and it stays false when the key is missing.
     */
    private class SarecoResponse {
        @SerializedName("optIn")
        @Expose
        var optIn: Boolean = false
            private set
    }

    /**
     * The initializers give the values kept when a key is absent from the JSON, so each getter
     * below reads a default object instead of failing on an absent block.
     */
    @SerializedName("user")
    @Expose
    private val user: UserResponse = UserResponse()

    /**
     * The JSON key is slots; this list is handed out unchanged as the active subscription list in
     * getSdkAccount.
     */
    @SerializedName("slots")
    @Expose
    private val sims: List<SimsResponse> = arrayListOf()

    @SerializedName("sareco")
    @Expose
    private val sarecoResponse: SarecoResponse = SarecoResponse()

    @SerializedName("auth")
    @Expose
    private val authResponse: AuthResponse = AuthResponse()

    @SerializedName("config")
    @Expose
    private val configResponse: SdkConfigResponse = SdkConfigResponse()

    @SerializedName("kpiConfig")
    @Expose
    private val kpiConfigResponse: KpiConfigResponse = KpiConfigResponse()

    /**
     * Read by the Amazon credential to turn each stream into an endpoint name and a region.
     */
    @SerializedName("kpiEndpointV2")
    @Expose
    private val kpiEndpoint: KpiEndpointResponse = KpiEndpointResponse()

    /**
     * Returns a new adapter on each call; both credential getters look up the auth block when they
     * are called, not when the adapter is made.
     */
    override fun getAuth(): AuthCredentials {

        return object : AuthCredentials {
            override fun getAmazonCredential(): AmazonCredential? {

                // If the auth block has no Amazon part, there is no Amazon credential, so callers
                // must handle null.
                val amazonResponse = authResponse.getAmazonResponse() ?: return null

                return NewAmazonCredential(amazonResponse, kpiEndpoint)
            }

            override fun getApiCredential(): ApiCredential? {
                // The API token follows the same rule: a missing block gives null, and otherwise
                // each getJwtToken call reads the token from that block.
                val apiResponse = authResponse.getApiResponse() ?: return null

                return object : ApiCredential {
                    override fun getJwtToken(): String {
                        return apiResponse.getToken()
                    }
                }
            }
        }
    }

    /**
     * Adapts the Amazon auth block to AmazonCredential and adds stream routing from the endpoint
     * block.
     */
    private class NewAmazonCredential(
        private val amazonResponse: AuthResponse.AmazonResponse,
        private val kpiEndpoint: KpiEndpointResponse
    ) : AmazonCredential {

        override fun getAccessKeyId(): String = amazonResponse.getAccessKeyId()

        /**
         * Wraps the raw expire time from the response in a new WeplanDate on each call.
         */
        override fun getExpireDate(): WeplanDate = WeplanDate(amazonResponse.getExpireTime())

        override fun getKeySecret(): String = amazonResponse.getSecretKey()

        /**
         * Always false, whatever the response holds.
         */
        override fun needRefreshStream(): Boolean = false

        override fun getStreamName(firehoseStream: FirehoseStream): String {
            // This when is used as a value, so it must name every FirehoseStream case. A new
            // stream will not compile until it is added here and in getStreamRegion, which repeats
            // the same table and must be kept in step with it.
            val endpointResponse = when(firehoseStream) {
                FirehoseStream.AppCellTraffic -> kpiEndpoint.getAppCellTraffic()
                FirehoseStream.GlobalThroughput -> kpiEndpoint.getGlobalThroughput()
                FirehoseStream.AppUsage -> kpiEndpoint.getAppUsage()
                FirehoseStream.Battery -> kpiEndpoint.getBatteryUsage()
                FirehoseStream.Ping -> kpiEndpoint.getPing()
                FirehoseStream.CellData -> kpiEndpoint.getCellData()
                FirehoseStream.PhoneCall -> kpiEndpoint.getPhoneCall()
                FirehoseStream.ScanWifi -> kpiEndpoint.getScanWifi()
                FirehoseStream.LocationGroup -> kpiEndpoint.getLocationGroup()
                // Any reads nothing from the response; it uses a fresh EndpointResponse, so its
                // name is that type's default.
                FirehoseStream.Any -> KpiEndpointResponse.EndpointResponse()
                FirehoseStream.Indoor -> kpiEndpoint.getIndoor()
                FirehoseStream.NetworkDevices -> kpiEndpoint.getNetworkDevices()
                FirehoseStream.AppStats -> kpiEndpoint.getAppStats()
                FirehoseStream.LocationCell -> kpiEndpoint.getLocationCell()
                FirehoseStream.Video -> kpiEndpoint.getVideo()
                FirehoseStream.AppCellTrafficV2 -> kpiEndpoint.getAppCellTrafficV2()
                FirehoseStream.GlobalThroughputV2 -> kpiEndpoint.getGlobalThroughputV2()
                FirehoseStream.AppUsageV2 -> kpiEndpoint.getAppUsageV2()
                FirehoseStream.BatteryV2 -> kpiEndpoint.getBatteryUsageV2()
                FirehoseStream.PingV2 -> kpiEndpoint.getPingV2()
                FirehoseStream.CellDataV2 -> kpiEndpoint.getCellDataV2()
                FirehoseStream.PhoneCallV2 -> kpiEndpoint.getPhoneCallV2()
                FirehoseStream.ScanWifiV2 -> kpiEndpoint.getScanWifiV2()
                FirehoseStream.LocationGroupV2 -> kpiEndpoint.getLocationGroupV2()
                FirehoseStream.IndoorV2 -> kpiEndpoint.getIndoorV2()
                FirehoseStream.NetworkDevicesV2 -> kpiEndpoint.getNetworkDevicesV2()
                FirehoseStream.AppStatsV2 -> kpiEndpoint.getAppStatsV2()
                FirehoseStream.LocationCellV2 -> kpiEndpoint.getLocationCellV2()
                FirehoseStream.VideoV2 -> kpiEndpoint.getVideoV2()
                FirehoseStream.WebV2 -> kpiEndpoint.getWebV2()
                FirehoseStream.SensorListWindow -> kpiEndpoint.getSensorListWindow()
                FirehoseStream.MobilityInterval -> kpiEndpoint.getMobilityInterval()
            }
            // For example, FirehoseStream.PingV2 selects the entry from getPingV2() and returns
            // that entry's endpoint.
            return endpointResponse.getEndpoint()

        }

        /**
         * Uses the same stream-to-entry mapping as getStreamName, but returns the region of the
         * chosen entry.
         */
        override fun getStreamRegion(firehoseStream: FirehoseStream): String {

            val endpointResponse = when(firehoseStream) {
                FirehoseStream.AppCellTraffic -> kpiEndpoint.getAppCellTraffic()
                FirehoseStream.GlobalThroughput -> kpiEndpoint.getGlobalThroughput()
                FirehoseStream.AppUsage -> kpiEndpoint.getAppUsage()
                FirehoseStream.Battery -> kpiEndpoint.getBatteryUsage()
                FirehoseStream.Ping -> kpiEndpoint.getPing()
                FirehoseStream.CellData -> kpiEndpoint.getCellData()
                FirehoseStream.PhoneCall -> kpiEndpoint.getPhoneCall()
                FirehoseStream.ScanWifi -> kpiEndpoint.getScanWifi()
                FirehoseStream.LocationGroup -> kpiEndpoint.getLocationGroup()
                FirehoseStream.Any -> KpiEndpointResponse.EndpointResponse()
                FirehoseStream.Indoor -> kpiEndpoint.getIndoor()
                FirehoseStream.NetworkDevices -> kpiEndpoint.getNetworkDevices()
                FirehoseStream.AppStats -> kpiEndpoint.getAppStats()
                FirehoseStream.LocationCell -> kpiEndpoint.getLocationCell()
                FirehoseStream.Video -> kpiEndpoint.getVideo()
                FirehoseStream.AppCellTrafficV2 -> kpiEndpoint.getAppCellTrafficV2()
                FirehoseStream.GlobalThroughputV2 -> kpiEndpoint.getGlobalThroughputV2()
                FirehoseStream.AppUsageV2 -> kpiEndpoint.getAppUsageV2()
                FirehoseStream.BatteryV2 -> kpiEndpoint.getBatteryUsageV2()
                FirehoseStream.PingV2 -> kpiEndpoint.getPingV2()
                FirehoseStream.CellDataV2 -> kpiEndpoint.getCellDataV2()
                FirehoseStream.PhoneCallV2 -> kpiEndpoint.getPhoneCallV2()
                FirehoseStream.ScanWifiV2 -> kpiEndpoint.getScanWifiV2()
                FirehoseStream.LocationGroupV2 -> kpiEndpoint.getLocationGroupV2()
                FirehoseStream.IndoorV2 -> kpiEndpoint.getIndoorV2()
                FirehoseStream.NetworkDevicesV2 -> kpiEndpoint.getNetworkDevicesV2()
                FirehoseStream.AppStatsV2 -> kpiEndpoint.getAppStatsV2()
                FirehoseStream.LocationCellV2 -> kpiEndpoint.getLocationCellV2()
                FirehoseStream.VideoV2 -> kpiEndpoint.getVideoV2()
                FirehoseStream.WebV2 -> kpiEndpoint.getWebV2()
                FirehoseStream.SensorListWindow -> kpiEndpoint.getSensorListWindow()
                FirehoseStream.MobilityInterval -> kpiEndpoint.getMobilityInterval()
            }
            return endpointResponse.getRegion()
        }
    }

    /**
     * Builds a new account view on each call, which reads the user, sims and sareco fields of this
     * response.
     */
    override fun getSdkAccount(): SdkAccount {
        return object : SdkAccount {

            override fun getWeplanAccountId(): Int = user.getIdWeplanAccount()

            /**
             * The response carries no user credentials here, so the username and password are
             * always null.
             */
            override fun getUsername(): String? = null

            override fun getPassword(): String? = null

            /**
             * The parsed slot list is returned as it is, typed as subscriptions.
             */
            override fun getActiveSdkSubscriptionList(): List<SdkSubscription> = sims

            override fun isOptIn(): Boolean = sarecoResponse.optIn

            /**
             * This is not taken from the response: each call returns the current time, so two
             * calls give different dates.
             */
            override fun getCreationDate(): WeplanDate {
                return WeplanDateUtils.now()
            }

        }
    }

    /**
     * The config and kpiConfig blocks are returned directly, because they already implement the
     * needed interfaces.
     */
    override fun getSdkConfig(): SdkConfig = configResponse

    override fun getSdkGlobalKpiSettings(): KpiConfigSource = kpiConfigResponse

    /**
     * The same kpiConfig object serves as both the global and the custom KPI settings, seen
     * through two interfaces.
     */
    override fun getSdkCustomKpiSettings(): JsonConvertible = kpiConfigResponse

}
