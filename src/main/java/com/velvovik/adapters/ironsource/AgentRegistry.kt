/*
 * Keeps one mediation agent per instance ID in a concurrent map and forwards ironSource instance
 * callbacks to the agent registered under that ID. Agents must be registered before their
 * callbacks arrive. Load failure, show failure and close remove the entry, so later events for
 * that ID are dropped and the ID becomes free again. Loaded, shown, clicked, completed and revenue
 * callbacks leave the entry in place.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

/**
 * Routes ironSource instance callbacks to the mediation agent registered for the instance ID.
 */
abstract class AgentRegistry {
    /**
     * Keyed by each agent's unitId, so register, unregister and callbacks can run on different
     * threads.
     */
    private val agents = ConcurrentHashMap<String, MediationAgent>()

    /**
     * putIfAbsent lets the first agent for an ID win: a second agent with the same unitId is told
     * its load failed, and false is returned with the existing entry untouched.
     */
    fun register(agent: MediationAgent): Boolean {
        if (agents.putIfAbsent(agent.unitId, agent) != null) {
            agent.onAdFailedToLoad("The instance ID is already used", 0, 5)
            return false
        }
        return true
    }

    /**
     * The two-argument remove deletes the entry only if it still maps to this same agent, so one
     * agent cannot drop another registered later under the same ID.
     */
    fun unregister(agent: MediationAgent): Boolean {
        return agents.remove(agent.unitId, agent)
    }

    fun notifyLoaded(instanceId: String?) {
        agents[instanceId]?.onAdLoaded()
    }

    /**
     * The agent is removed before it is told of the failure, so the failure reaches it once.
     */
    fun notifyLoadFailed(instanceId: String?, error: IronSourceError?) {
        val adError = IronSourceAdHelper.toLoadError(error)
        agents.remove(instanceId)?.onAdFailedToLoad(adError.message, adError.code)
    }

    fun notifyShown(instanceId: String?) {
        agents[instanceId]?.onAdShown()
    }

    fun notifyShowFailed(instanceId: String?, error: IronSourceError?) {
        agents.remove(instanceId)?.onAdFailedToShow(Exception(error?.errorMessage))
    }

    fun notifyClicked(instanceId: String?) {
        agents[instanceId]?.onAdClicked()
    }

    fun notifyClosed(instanceId: String?) {
        agents.remove(instanceId)?.onAdClosed()
    }

    fun notifyCompleted(instanceId: String?) {
        agents[instanceId]?.onAdCompleted()
    }

    fun notifyRevenuePaid(instanceId: String?) {
        agents[instanceId]?.onAdRevenuePaid()
    }
}
