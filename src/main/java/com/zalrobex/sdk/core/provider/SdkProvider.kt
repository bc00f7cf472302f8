/*
 * Boots the SDK from a content provider's onCreate, which Android runs as the app process starts,
 * so the host app needs no explicit call. The provider serves no data: query, insert, update,
 * delete and getType return fixed values. onCreate first runs the Firebase and analytics setup and
 * SdkInitializer synchronously. It then sets the WebView data directory suffix on Android 9 and
 * later. Last, it hands the remaining dependency setup to doAsync.
 */
package com.zalrobex.sdk.core.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.utils.location.WeplanLocationManager
import com.zalrobex.weplansdk.BuildInfo
import com.zalrobex.weplansdk.CoreComponentInitializer
import com.zalrobex.weplansdk.CoreComponentManager
import com.zalrobex.weplansdk.FirebaseConfigProvider
import com.zalrobex.weplansdk.HeartbeatSender
import com.zalrobex.weplansdk.SdkInitializer
import com.zalrobex.weplansdk.SdkLogTag
import com.zalrobex.weplansdk.SdkSettingsProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.perf.FirebasePerformance

class SdkProvider: ContentProvider() {

    private companion object

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?)  = null

    override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.parse("")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = -1

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = -1

    override fun getType(uri: Uri): String = "sdk"

    override fun onCreate(): Boolean {
        // With no context nothing is initialised, yet onCreate still returns true, so the provider
        // counts as loaded.
        context?.let {
            initFirebase(it)
            SdkInitializer.init(it)
            if(OSVersionUtils.isGreaterOrEqualThanPie()) {
                // Android accepts this only before the first WebView in the process is created, so
                // it must stay ahead of any code that could build one.
                WebView.setDataDirectorySuffix("weplan_sdk")
            }
            // Firebase setup and SdkInitializer.init have both returned before this block is
            // handed to doAsync.
            doAsync {
                initDependencies(it)
            }
        }
        return true
    }

    private fun setupAnalytics(context: Context) {
        // The SDK info is read first and then written, together with the version fields, into the
        // configuration key set.
        val sdkInfo = BuildInfo.with(context).sdk().sdkInfo
        BuildInfo.with(context).configuration().setKeySet {
            setSdkInfo(sdkInfo)
            setSdkVersionName("4.12.8")
            setSdkVersionCode(396)
            // The project id is the host app's visible label and the subscription id is its
            // package name, both read from its ApplicationInfo.
            setProjectId(context.applicationInfo.loadLabel(context.packageManager).toString())
            setSubscriptionId(context.applicationInfo.packageName)
        }
    }

    /**
     * Called only from the doAsync block in onCreate, after initFirebase and SdkInitializer.init
     * have run.
     */
    private fun initDependencies(context: Context) {
        // Date
        WeplanDateUtils.init(context)

        // Heartbeat
        HeartbeatSender.initialize(context)
        BuildInfo.with(context).remoteConfigurationSync().requestConfigOnce()

        CoreComponentInitializer.initialize(context)

        // Location
        WeplanLocationManager.initDependencies(context)

        // Tag Logger
        SdkLogTag.init(context)

        // Below Android 7 the core components are initialised, but start is never called from
        // here.
        if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
            CoreComponentManager.get(context).start()
        }
    }

    /**
     * Initialises Firebase with the selected project's options, writes the analytics key set, and
     * then sets performance collection. Collection turns off only when the project is Core and
     * isPrivacyEnabled() returns true. The == true test counts a null result as not private, so
     * Core with null privacy, or any other project, keeps collection on.
     */
    private fun initFirebase(context: Context) {
        // The same project selection also decides performance collection below.
        FirebaseApp.initializeApp(context, FirebaseConfigProvider.getProject().getOptions(context))
        context.resources.getIdentifier("com.crashlytics.android.build_id", "string", context.packageName)

        setupAnalytics(context)

        // Performance Module
        FirebasePerformance.getInstance().isPerformanceCollectionEnabled =
            !(FirebaseConfigProvider.getProject() == FirebaseConfigProvider.Core && SdkSettingsProvider.with(context).isPrivacyEnabled() == true)
    }
}
