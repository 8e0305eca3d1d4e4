/*
 * Wraps an output stream and counts every byte written, so a listener can follow upload progress.
 * Each write adds its length to the running total and then may notify the listener with the total
 * length and the bytes sent so far.
 */
package com.rennetor.network.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {
	private FileCountListener fileCountListener = null;
	private long transferred = 0;
	private long lastNotified = 0;
	private long totalLength;

	public CountingOutputStream(final OutputStream out, long totalLen,
			final FileCountListener fileCountListener) {
		super(out);
		totalLength = totalLen;
		this.fileCountListener = fileCountListener;
	}

	/**
	 * Writes to out directly, not through super. FilterOutputStream.write(byte[]) calls the
	 * overridden three-argument write, which would count the bytes twice.
	 */
	public void write(byte[] b) throws IOException {
		out.write(b);
		transferred += b.length;
		notifyFileCountChange();
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		transferred += len;
		notifyFileCountChange();
	}

	public void write(int b) throws IOException {
		super.write(b);
		transferred++;
		notifyFileCountChange();
	}

	public void notifyFileCountChange() {
		// Notifies when more than 100 bytes have passed since the last report, or when the total
		// is reached. For total 250, written a byte at a time, reports come at 101, 202 and 250.
		// The listener must not be null.
		if (totalLength == transferred || (transferred - lastNotified) > 100) {
			fileCountListener.onFileCountChange(totalLength, transferred);
			lastNotified = transferred;
		}
	}

	public interface FileCountListener {
		public void onFileCountChange(long totalLen, long loaded);
	}
}
