package com.fennelia.client.andrioid.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64 encoding of payloads sent to the server (standard alphabet, padded, no line breaks).
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		// NO_WRAP keeps the output on one line, where the default flags break it every 76
		// characters. 3 bytes give 4 characters.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static String encodeFromFile(String filename) throws IOException {
		InputStream in = new FileInputStream(filename);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the file. The finally closes the stream even when a
			// read throws.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return encodeBytes(out.toByteArray());
		} finally {
			in.close();
		}
	}
}
