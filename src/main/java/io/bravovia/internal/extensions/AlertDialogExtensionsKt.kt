/*
 * Wraps dialog show and dismiss so that thrown exceptions are caught; the callback runs only after
 * a successful show.
 */
package io.bravovia.internal.extensions

import android.app.AlertDialog

internal fun AlertDialog.Builder.showSafely(
    block: (() -> Unit)? = null
): AlertDialog? = runCatching<AlertDialog> {
    return@runCatching show()
}.getOrNull()?.also {
    block?.invoke()
}

internal fun AlertDialog.dismissSafely(): Boolean =
    runCatching { dismiss() }.isSuccess
