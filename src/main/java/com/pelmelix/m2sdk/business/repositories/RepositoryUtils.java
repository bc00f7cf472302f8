/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.pelmelix.m2sdk.business.repositories;

public final class RepositoryUtils {
}
