/*
 * Broadcast receiver that passes heartbeat and user-consent events within the app's own package.
 * Companion helpers build an explicit intent with an action derived from the package name, limit
 * it to the app's package and store an integer event code under EVENT_TYPE_KEY. onReceive decodes
 * that code inside doAsync and dispatches it: heartbeats go to HeartbeatSender, and consent show
 * or allow events are saved as true in the event repository from BuildInfo. Unknown codes do
 * nothing, and any exception in the task is caught and dropped.
 */
package com.zalrobex.sdk.core.broadcast.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.BuildInfo
import com.zalrobex.weplansdk.HeartbeatSender
import com.zalrobex.weplansdk.UserConsentEvent

internal class HeartbeatReceiver : BroadcastReceiver()  {
    companion object {
        private fun createIntent(context: Context): Intent = Intent(context, HeartbeatReceiver::class.java)
            .setAction("${context.applicationInfo.packageName}.zalrobex.weplansdk.heartbeatReceiver")

        fun sendHeartbeat(context: Context) {
            val intent = createIntent(context)
            intent.setPackage(context.packageName)
            intent.putExtra(EVENT_TYPE_KEY, EventType.Heartbeat.code)
            context.sendBroadcast(intent)
        }

        fun sendUserConsentShowEvent(context: Context) {
            val intent = createIntent(context)
            intent.setPackage(context.packageName)
            intent.putExtra(EVENT_TYPE_KEY, EventType.UserConsentShow.code)
            context.sendBroadcast(intent)
        }

        /**
         * Sends the same broadcast as sendUserConsentShowEvent, written with a scope function.
         */
        fun sendUserConsentShow(context: Context){
            with(createIntent(context)){
                setPackage(context.packageName)
                putExtra(EVENT_TYPE_KEY, EventType.UserConsentShow.code)
                context.sendBroadcast(this)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        doAsync {
            try {
                // A null context or intent ends the background task without doing anything.
                context ?: return@doAsync
                intent ?: return@doAsync
                when (parseEventType(intent)) {
                    EventType.Heartbeat -> {
                        HeartbeatSender.onHeartbeat(context)
                    }
                    EventType.UserConsentShow -> saveUserConsentShow(context)
                    EventType.UserConsentAllow -> saveUserConsentAllow(context)
                    else -> Unit
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun saveUserConsentShow(context: Context){
        BuildInfo.from(context).eventRepository().set(UserConsentEvent.UserConsentShow, true)
    }

    private fun saveUserConsentAllow(context: Context){
        BuildInfo.from(context).eventRepository().set(UserConsentEvent.UserConsentAllow, true)
    }

    private fun parseEventType(intent: Intent): EventType {
        // A missing extra defaults to -1, which fromCode maps back to Unknown.
        return EventType.fromCode(intent.getIntExtra(EVENT_TYPE_KEY, EventType.Unknown.code))
    }

    private enum class EventType(val code: Int) {
        Unknown(-1),
        Heartbeat(0),
        UserConsentShow(1),
        UserConsentAllow(2);

        companion object {
            fun fromCode(code: Int): EventType {
                // For example, code 2 gives UserConsentAllow, while code 7 matches no entry and
                // gives Unknown.
                return values().firstOrNull { it.code == code } ?: Unknown
            }
        }
    }

}

/**
 * The single key used both to write the event code in the senders and to read it in
 * parseEventType.
 */
private const val EVENT_TYPE_KEY = "eventType"
