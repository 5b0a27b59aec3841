package com.fennelia.client.andrioid.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.Patterns;

import java.util.List;

/**
 * String checks and formatting shared by the screens.
 */
public class StringHelper {

	public static boolean isEmailValid(String email) {
		// Null gives false instead of throwing.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Sets the span on the first occurrence of subText inside text; text is left as it is when
	 * subText is not in it.
	 */
	public static void applySpan(SpannableString text, String subText, ClickableSpan span) {
		// Plain indexOf, so the match is case-sensitive.
		int start = text.toString().indexOf(subText);
		if (start >= 0) {
			text.setSpan(span, start, start + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	public static String listToStringWithCommaSeparator(List<String> list) {
		StringBuilder builder = new StringBuilder();
		// ["a", "b"] gives "a, b" and an empty list gives ""; a null list throws
		// NullPointerException.
		for (String item : list) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(item);
		}
		return builder.toString();
	}
}
