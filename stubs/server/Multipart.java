/*
 * Part of the stand-in backend (see WomServer): reads a multipart/form-data body (the app's loopj uploads) into its
 * parts, by name.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private Multipart() {
	}

	/** The parts' bytes by their form names; empty when the body is not multipart. */
	static Map<String, byte[]> parts(WomServer.Request request) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String contentType = request.header("Content-Type");
		Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
		if (boundary == null || !boundary.find()) {
			return parts;
		}
		byte[] body = request.body;
		byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, delimiter, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			Matcher name = NAME.matcher(new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1));
			if (name.find()) {
				// The part's data ends with the CRLF before the next delimiter.
				parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
