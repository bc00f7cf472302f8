/*
 * Checks API responses: a null or unsuccessful response raises ApiException carrying the error's
 * text, and requireResult also demands a non-null result.
 */
package io.bravovia.extensions

import io.bravovia.api.models.Response
import io.bravovia.api.models.ApiException

internal fun Response<*>?.isSuccess() = this != null && success

internal fun <T> requireResult(response: Response<T>?) = requireNotNull(requireSuccess(response).result)

internal fun <T> requireSuccess(response: Response<T>?): Response<T> {
	return if (response != null && response.success) {
		response
	} else {
		// A null response or null error passes null to ApiException.
		throw ApiException(response?.error?.toString())
	}
}
