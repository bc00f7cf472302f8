package com.inmobi.cmp.core.model.gvl

/**
 * The overflow entry of a vendor in the list; nothing reads its content yet.
 */
class Overflow
