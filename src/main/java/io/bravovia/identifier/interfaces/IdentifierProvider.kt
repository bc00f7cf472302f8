/*
 * Contract for suspending lookups of an Identifier from an Android Context.
 */
package io.bravovia.identifier.interfaces

import android.content.Context
import io.bravovia.identifier.Identifier

interface IdentifierProvider {
    suspend fun getIdentifier(context: Context): Identifier
}
