package com.kd.bridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.regex.Pattern;

/**
 * Reads separated records, one a line, as arrays of fields.
 */
final class RecordReader {

	final BufferedReader reader;
	final char separator;

	RecordReader(Reader reader, char separator) {
		this.reader = new BufferedReader(reader);
		this.separator = separator;
	}

	/**
	 * The next line's fields, or null at the end.
	 */
	String[] readRecord() throws IOException {
		String line = this.reader.readLine();
		return line == null ? null : line.split(Pattern.quote(String.valueOf(this.separator)), -1);
	}

	void close() throws IOException {
		this.reader.close();
	}
}
