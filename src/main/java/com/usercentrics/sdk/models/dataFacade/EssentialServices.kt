/*
 * Holds two lists of legacy services: the merged essential services and the updated essential
 * services.
 */
package com.usercentrics.sdk.models.dataFacade

import com.usercentrics.sdk.models.settings.LegacyService

internal data class EssentialServices(val mergedEssentialServices: List<LegacyService>, val updatedEssentialServices: List<LegacyService>)
