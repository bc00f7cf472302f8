/*
 * Makes a new Notification.Builder for the given context and channel id on each call; this
 * constructor needs Android API 26 or higher.
 */
package com.zalrobex.sdk.core.domain.notification.controller;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilderFactory {

	public static Notification.Builder createBuilder(final Context context, final String channelId) {
		return new Notification.Builder(context, channelId);
	}
}
