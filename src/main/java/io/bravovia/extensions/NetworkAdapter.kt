package io.bravovia.extensions

import io.bravovia.networks.NetworkAdapter
import io.bravovia.networks.NetworkRegistry

import kotlin.reflect.KClass

/**
 * Add network adapter to be initialized in the SDK
 */
fun <T : NetworkAdapter> addNetworkAdapter(clazz: Class<T>): Boolean {
    // Registers by fully qualified class name, so the adapter is looked up by that name later; the
    // result comes from NetworkRegistry.add.
    return NetworkRegistry.add(clazz.name)
}

/**
 * Add network adapter to be initialized in the SDK
 */
inline fun <reified T : NetworkAdapter> addNetworkAdapter(
    clazz: KClass<T>
) : Boolean {
    // Delegates to the Class overload through the Java class of the KClass.
    return addNetworkAdapter(clazz.java)
}
