package com.usercentrics.tcf.core.encoder

/**
 * The TC string version an encoding is asked for; nothing reads its content yet.
 */
class EncodingOptionsVersion
