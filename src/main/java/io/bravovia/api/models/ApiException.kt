/*
 * Exception type that only forwards a nullable message to Exception.
 */
package io.bravovia.api.models

internal class ApiException(message: String?) : Exception(message)
