package io.bravovia.internal.extensions

import com.google.gson.Gson

/**
 * One shared Gson instance, built on first use.
 */
internal object GsonProvider {
    private val gson: Gson by lazy { Gson() }

    fun gson(): Gson = gson
}
