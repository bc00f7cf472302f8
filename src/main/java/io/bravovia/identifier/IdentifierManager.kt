package io.bravovia.identifier

import android.content.Context
import io.bravovia.identifier.impl.BravoviaIdentifierProvider

/**
 * Hands out the identifier the SDK reports the user under.
 */
internal object IdentifierManager {
    suspend fun fetch(context: Context): Identifier = BravoviaIdentifierProvider.getIdentifier(context)
}
