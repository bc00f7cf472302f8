package com.usercentrics.sdk.models.settings

/**
 * A service of the settings in the legacy format; nothing reads its content yet.
 */
internal class LegacyService
