package com.inmobi.cmp.data.model

/**
 * Style sheet for the choice screen.
 *
 * All colour fields are nullable and optional (default null); null means the colour is not set.
 */
data class ChoiceStyleSheet(
    /** Divider colour. */
    val dividerColor: Int? = null,
    /** Tab bar background colour. */
    val tabBackgroundColor: Int? = null,
    /** Tab bar foreground colour. */
    val tabForegroundColor: Int? = null,
    /** Search bar background colour. */
    val searchBarBackgroundColor: Int? = null,
    /** Search bar foreground colour. */
    val searchBarForegroundColor: Int? = null,
    /** Info button foreground colour. */
    val infoButtonForegroundColor: Int? = null,
    /** Background colour for the info screen. */
    val infoScreenBackgroundColor: Int? = null,
    /** Foreground colour for the info screen. */
    val infoScreenForegroundColor: Int? = null,
    /** Toggle switch ON colour. */
    val toggleActiveColor: Int? = null,
    /** Toggle switch OFF colour. */
    val toggleInactiveColor: Int? = null,
    /** Global text colour. */
    val globalTextColor: Int? = null,
    /** Global background colour. */
    val globalBackgroundColor: Int? = null,
    /** Title text colour. */
    val titleTextColor: Int? = null,
    /** Body text colour. */
    val bodyTextColor: Int? = null,
    /** List text colour. */
    val listTextColor: Int? = null,
    /** Tab text colour. */
    val tabTextColor: Int? = null,
    /** Menu text colour. */
    val menuTextColor: Int? = null,
    /** Link text colour. */
    val linkTextColor: Int? = null,
    /** Active button text colour. */
    val buttonTextColor: Int? = null,
    /** Disabled button text colour. */
    val buttonDisabledTextColor: Int? = null,
    /** Active button background colour. */
    val buttonBackgroundColor: Int? = null,
    /** Disabled button background colour. */
    val buttonDisabledBackgroundColor: Int? = null
)
