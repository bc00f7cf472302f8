package com.usercentrics.sdk

/**
 * The consent state of one service, as reported to the app; nothing reads its content yet.
 */
class UsercentricsServiceConsent
