package io.bravovia.models

/**
 * Free-form key/value settings that travel with a partner network, read from and written as a
 * JSON object.
 */
class Extras(values: Map<String, Any?> = emptyMap()) : LinkedHashMap<String, Any?>(values)
