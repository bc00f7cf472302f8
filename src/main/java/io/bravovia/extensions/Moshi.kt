/*
 * Builds one shared Moshi instance lazily on first use, registering adapters for ConsentSource,
 * RFC 3339 dates and Extras. Helpers convert between JSON strings, maps and typed objects.
 */
package io.bravovia.extensions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import io.bravovia.consent.models.ConsentSource
import io.bravovia.models.Extras
import io.bravovia.ConsentSourceAdapter
import io.bravovia.ExtrasAdapter
import java.util.Date
import kotlin.reflect.KClass

internal val MOSHI by lazy {
	Moshi.Builder()
			.add(ConsentSource::class, ConsentSourceAdapter.create())
			.add(Date::class, Rfc3339DateJsonAdapter())
			.add(Extras::class, ExtrasAdapter())
			.build()
}

private fun <T: Any> Moshi.Builder.add(clazz: KClass<T>, adapter: JsonAdapter<T>) = add(clazz.java, adapter)

internal inline fun <reified T: Any> Moshi.fromJson(value: String): T? = adapter(T::class.java).fromJson(value)
internal fun <T: Any> Moshi.fromJson(value: String, clazz: KClass<T>): T? = adapter(clazz.java).fromJson(value)
/**
 * Converts the map by writing it as JSON and parsing that text as clazz, so the target class's
 * adapter decides what is accepted.
 */
internal fun <T: Any> Moshi.fromMap(map: Map<*, *>, clazz: KClass<out T>): T? = fromJson(toJson(map, Map::class), clazz)

/**
 * By default the adapter is chosen from the value's runtime class, not from the static type T.
 */
internal fun <T: Any> Moshi.toJson(value: T, clazz: KClass<out T> = value::class): String
		= adapter<T>(clazz.java).toJson(value)
