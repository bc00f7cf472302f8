package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteAnalysis
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteError
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteResult
import com.zalrobex.sdk.core.domain.controller.kpi.youtube.settings.YoutubeKpiSettings
import com.zalrobex.sdk.core.domain.controller.kpi.youtube.settings.YoutubeSettings
import com.zalrobex.sdk.core.domain.serializer.converter.ActiveKpiGenPolicySerializer
import com.zalrobex.sdk.core.domain.serializer.converter.AggregatedKpiGenPolicySerializer
import com.zalrobex.sdk.core.domain.serializer.converter.AppCellTrafficSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.AppUsageDetailSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.BatteryInfoSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.EntrySettingsSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.GsmCellIdentitySerializer
import com.zalrobex.sdk.core.domain.serializer.converter.MarketShareSettingsSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.ConnectedDeviceSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.DownloadStreamStatSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.GlobalThroughputSettingsSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.MemoryStatusSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.NrInfoSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.OpinionScoreSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.PingJitterSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.PingPacketSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.PingRecordSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.PingRttSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.PowerInfoSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.ProcessStatusInfoSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.ScanWifiSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.SecondaryGsmCellIdentitySerializer
import com.zalrobex.sdk.core.domain.serializer.converter.SecondaryGsmCellSignalSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.SecondaryLteCellIdentitySerializer
import com.zalrobex.sdk.core.domain.serializer.converter.SecondaryLteCellSignalSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.SecondaryNrCellIdentitySerializer
import com.zalrobex.sdk.core.domain.serializer.converter.SecondaryNrCellSignalSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.SecondaryWcdmaCellIdentitySerializer
import com.zalrobex.sdk.core.domain.serializer.converter.SecondaryWcdmaCellSignalSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.SpeedTestStreamErrorSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.StorageStatusSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.TemporalIdSettingsSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.ThroughputSamplingSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.ThroughputSessionStatsSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.TraceRouteAnalysisSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.TraceRouteErrorSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.TraceRouteResultSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.TriggerSettingsSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.UploadStreamStatSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.YoutubeKpiSettingsSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.YoutubeSettingsSerializer
import com.zalrobex.sdk.core.repository.analytics.datasource.local.SdkAnalyticsEventSerializer

/**
 * The converter (a Gson serializer/deserializer) of each model class that has one.
 */
class ItemSerializerProvider private constructor() {

    companion object {
        private val serializers: Map<Class<*>, Any> by lazy {
            mapOf<Class<*>, Any>(
                AggregatedKpiGenPolicy::class.java to AggregatedKpiGenPolicySerializer(),
                AppCellTraffic::class.java to AppCellTrafficSerializer(),
                AppUsageDetail::class.java to AppUsageDetailSerializer(),
                ConnectedDevice::class.java to ConnectedDeviceSerializer(),
                DownloadStreamStat::class.java to DownloadStreamStatSerializer(),
                ThroughputProfile::class.java to GlobalThroughputSettingsSerializer(),
                MemoryStatus::class.java to MemoryStatusSerializer(),
                NrInfo::class.java to NrInfoSerializer(),
                OpinionScore::class.java to OpinionScoreSerializer(),
                PingIcmpInfo.PingSummary.PingJitter::class.java to PingJitterSerializer(),
                PingIcmpInfo.PingSummary.PingPacket::class.java to PingPacketSerializer(),
                PingIcmpInfo.PingRecord::class.java to PingRecordSerializer(),
                PingIcmpInfo.PingSummary.PingRtt::class.java to PingRttSerializer(),
                PowerInfo::class.java to PowerInfoSerializer(),
                ProcessStatusInfo::class.java to ProcessStatusInfoSerializer(),
                WifiScan::class.java to ScanWifiSerializer(),
                AnalyticsEvent::class.java to SdkAnalyticsEventSerializer(),
                SecondaryGsmCellIdentity::class.java to SecondaryGsmCellIdentitySerializer(),
                SecondaryGsmCellSignal::class.java to SecondaryGsmCellSignalSerializer(),
                SecondaryLteCellIdentity::class.java to SecondaryLteCellIdentitySerializer(),
                SecondaryLteCellSignal::class.java to SecondaryLteCellSignalSerializer(),
                SecondaryNrCellIdentity::class.java to SecondaryNrCellIdentitySerializer(),
                SecondaryNrCellSignal::class.java to SecondaryNrCellSignalSerializer(),
                SecondaryWcdmaCellIdentity::class.java to SecondaryWcdmaCellIdentitySerializer(),
                SecondaryWcdmaCellSignal::class.java to SecondaryWcdmaCellSignalSerializer(),
                SpeedTestStreamError::class.java to SpeedTestStreamErrorSerializer(),
                StorageStatus::class.java to StorageStatusSerializer(),
                ThroughputSampling::class.java to ThroughputSamplingSerializer(),
                ThroughputSessionStats::class.java to ThroughputSessionStatsSerializer(),
                TraceRouteAnalysis::class.java to TraceRouteAnalysisSerializer(),
                TraceRouteError::class.java to TraceRouteErrorSerializer(),
                TraceRouteResult::class.java to TraceRouteResultSerializer(),
                UploadStreamStat::class.java to UploadStreamStatSerializer(),
                YoutubeKpiSettings::class.java to YoutubeKpiSettingsSerializer(),
                YoutubeSettings::class.java to YoutubeSettingsSerializer()
            )
        }

        fun getSerializer(clazz: Class<*>): Any? = serializers[clazz]
    }
}
