package com.inmobi.cmp.core.model.gvl

/**
 * One entry of a vendor's urls in the list; nothing reads its content yet.
 */
class Url
