package io.bravovia.net

/**
 * Kind of the network the device is on. The repository's files name no value of it.
 */
enum class NetworkType
