package com.velvovik.mediation

/**
 * Information about the ad network that serves a mediation unit.
 */
interface MediationInfo
