package io.bravovia.consent.models

/**
 * Where a consent was given. The repository's files name no value of it; ConsentSourceAdapter
 * reads a source it does not know as null.
 */
enum class ConsentSource
