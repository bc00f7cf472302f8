package io.bravovia

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.adapters.EnumJsonAdapter
import io.bravovia.consent.models.ConsentSource

internal object ConsentSourceAdapter {
    /**
     * Reads a ConsentSource by name; a name it does not know, or a JSON null, reads as null.
     */
    fun create(): JsonAdapter<ConsentSource> =
        EnumJsonAdapter.create(ConsentSource::class.java).withUnknownFallback(null).nullSafe()
}
