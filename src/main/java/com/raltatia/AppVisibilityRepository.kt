package com.raltatia

/**
 * Whether the host app is visible now, and whether it has come to the foreground or gone to the
 * background since this repository was made. Listeners hear each change.
 */
class AppVisibilityRepository {

    var visible = false
    var foregrounded = false
    var backgrounded = false

    val listeners: MutableList<Listener> = ArrayList()

    interface Listener {
        fun onForeground()
        fun onBackground()
    }
}
