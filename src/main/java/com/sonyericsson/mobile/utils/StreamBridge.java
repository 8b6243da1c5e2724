package com.sonyericsson.mobile.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The {@code StreamBridge} class provides different methods to transfers byte
 * content from an {@code InputStream} to an {@code OutputStream}.
 * <p>
 * In addition to transfer the byte content, it provides means to know the total
 * number of bytes that have been read and the total amount of time that took
 * this process in milliseconds.
 * <p>
 * <b>This class doesn't close any of the streams used during the bridge
 * process; the output stream is flushed once the transfer ends</b>
 */
public class StreamBridge {

	/**
	 * Both counters are static, so they describe the most recent bridge call only.
	 */
	private static int bytesCounter = 0;
	private static long timeSpent = 0L;

	private StreamBridge() {
	}

	public static void bridge(InputStream inputStream, OutputStream outputStream) throws IOException {
		bridge(inputStream, outputStream, 1024);
	}

	public static void bridge(InputStream inputStream, OutputStream outputStream, int bufferSize)
			throws IOException {
		// Until the transfer ends, timeSpent holds the start time; it becomes a duration only
		// after a run that throws nothing.
		timeSpent = System.currentTimeMillis();
		bytesCounter = 0;
		byte[] buffer = new byte[bufferSize];
		int lastRead = inputStream.read(buffer);
		while (lastRead != -1) {
			bytesCounter += lastRead;
			outputStream.write(buffer, 0, lastRead);
			lastRead = inputStream.read(buffer);
		}
		// Flushed but not closed; the caller still owns both streams.
		outputStream.flush();
		timeSpent = System.currentTimeMillis() - timeSpent;
	}

	public static final int getBytesCounter() {
		return bytesCounter;
	}

	public static final long getTimeSpent() {
		return timeSpent;
	}
}
