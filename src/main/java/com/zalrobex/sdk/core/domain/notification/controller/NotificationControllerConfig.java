/*
 * Empty final class with no fields or methods, holding no state.
 */
package com.zalrobex.sdk.core.domain.notification.controller;

public final class NotificationControllerConfig {
}
