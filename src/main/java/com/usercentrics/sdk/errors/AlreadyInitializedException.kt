/*
 * Defines the message text for repeated initialization of the SDK.
 */
package com.usercentrics.sdk.errors

val alreadyInitializedMessage = "Usercentrics was already initialized, please ensure that you invoke 'Usercentrics.initialize()' only once"
