/*
 * Empty final subclass that inherits EventNotificationAlarm's receiver behavior unchanged.
 */
package com.fennelia.client.andrioid.util;

public final class EventNotificationAlarm_ extends EventNotificationAlarm {
}
