package com.fennelia.client.andrioid.util;

/**
 * Declares no members.
 */
public class DateFormatUtil {
}
