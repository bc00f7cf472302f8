package com.raltatia

/**
 * One action on the SDK, carried out by [run].
 */
interface Command {
    fun run()
}
