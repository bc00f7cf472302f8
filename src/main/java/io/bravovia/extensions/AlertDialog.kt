/*
 * Wraps dismiss and show so that any Throwable becomes a false or null result instead of
 * propagating.
 */
package io.bravovia.extensions

import android.app.AlertDialog

internal fun AlertDialog.dismissSafely(): Boolean = try {
	dismiss()
	true
} catch (e: Throwable) {
	false
}

internal fun AlertDialog.Builder.showSafely(block: (() -> Unit)? = null): AlertDialog? {
	val dialog = try {
		show()
	} catch (e: Throwable) {
		null
	}
	return if (dialog != null) {
		// The callback runs only after show succeeded.
		block?.invoke()
		dialog
	} else {
		null
	}
}
