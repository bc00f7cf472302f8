package com.inmobi.cmp

/**
 * Stands in for the R class that aapt generates from this SDK's resources. The repo holds none of
 * them (no layouts or ids of the CMP lists), so the numbers below name no resource: their type
 * byte (0xf1, 0xf2) is one aapt never hands out, so they cannot collide with the app's own
 * resources, and inflating them fails with Resources.NotFoundException. When the resources are
 * added to src/main/res, aapt's --extra-packages com.inmobi.cmp makes the real class and this file
 * goes.
 */
object R {

    object layout {
        const val list_item_disclosure = 0x7ff10000
        const val list_publisher_link = 0x7ff10001
        const val list_item_stack = 0x7ff10002
    }

    object id {
        const val disclosure_divider = 0x7ff20000
        const val tv_disclosure_name = 0x7ff20001
        const val tv_disclosure_name_label = 0x7ff20002
        const val tv_disclosure_type = 0x7ff20003
        const val tv_disclosure_type_label = 0x7ff20004
        const val tv_disclosure_max_age = 0x7ff20005
        const val tv_disclosure_max_age_label = 0x7ff20006
        const val tv_disclosure_domain = 0x7ff20007
        const val tv_disclosure_domain_label = 0x7ff20008
        const val tv_disclosure_purposes = 0x7ff20009
        const val tv_disclosure_purposes_label = 0x7ff2000a
        const val tv_publisher_link_name = 0x7ff2000b
        const val iv_stack_more_info = 0x7ff2000c
        const val tv_stack_selected_state = 0x7ff2000d
        const val tv_stack_name = 0x7ff2000e
    }
}
