/*
 * The static reset() has an empty body, so calling it changes nothing.
 */
package com.zalrobex.sdk.core.domain.notification.controller;

public final class NotificationControllerUtils {

    public static void reset() {
    }
}
