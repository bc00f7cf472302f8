/*
 * Supplies an identifier backed by a UUID kept in the private "io.bravovia" preferences,
 * generating and storing one on the first request; the work runs on the IO dispatcher because
 * opening preferences can touch disk.
 */
package io.bravovia.identifier.impl

import android.content.Context
import io.bravovia.identifier.Identifier
import io.bravovia.identifier.IdentifierType
import io.bravovia.identifier.interfaces.IdentifierProvider
import io.bravovia.internal.extensions.getOrPutString
import io.bravovia.utils.IdGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BravoviaIdentifierProvider: IdentifierProvider {

    override suspend fun getIdentifier(
        context: Context
    ): Identifier = withContext(Dispatchers.IO) {
        val sharedPreferences = context.getSharedPreferences("io.bravovia", Context.MODE_PRIVATE)
        // Later calls read back the same stored value, so the identifier stays stable for as long
        // as those preferences are kept.
        val uuid = sharedPreferences.getOrPutString("uuid") { IdGenerator.generateId() }
        Identifier(uuid, false, IdentifierType.BRAVOVIA)
    }
}
