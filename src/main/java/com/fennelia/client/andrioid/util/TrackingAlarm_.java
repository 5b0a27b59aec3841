/*
 * Declares a final, empty subclass of TrackingAlarm that adds no members.
 */
package com.fennelia.client.andrioid.util;

public final class TrackingAlarm_ extends TrackingAlarm {
}
