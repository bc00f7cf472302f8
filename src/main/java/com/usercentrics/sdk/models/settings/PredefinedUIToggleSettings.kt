package com.usercentrics.sdk.models.settings

/**
 * Settings of one toggle of the predefined UI; nothing reads its content yet.
 */
internal class PredefinedUIToggleSettings
