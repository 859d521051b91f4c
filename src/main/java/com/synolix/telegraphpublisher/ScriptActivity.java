/*
 * Reads a whole file into a string by copying it in 8 KB blocks into memory and decoding it as
 * UTF-8 only at the end, so a character split across two reads still decodes whole.
 */
package com.synolix.telegraphpublisher;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ScriptActivity {

	/**
	 * Returns the whole file as UTF-8 text. A file that cannot be read throws.
	 */
	public static String readFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Wraps the IOException as an unchecked exception so callers need not declare it.
			throw new RuntimeException(e);
		}
	}
}
