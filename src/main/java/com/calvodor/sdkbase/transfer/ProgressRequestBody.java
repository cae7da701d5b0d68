/*
 * Multipart HTTP entity that reports upload progress. writeTo wraps the target stream so that each
 * write passes the running byte count to the listener. The count restarts at zero on every writeTo
 * call, because each call creates a new wrapping stream.
 */
package com.calvodor.sdkbase.transfer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 进度中介
 */
final class ProgressRequestBody extends org.apache.http.entity.mime.MultipartEntity {

	private final ProgressListener progressListener;

	public ProgressRequestBody(ProgressListener progressListener) {
		super();
		this.progressListener = progressListener;
	}

	@Override
	public final void writeTo(OutputStream stream) throws IOException {
		super.writeTo(new ProgressOutputStream(stream));
	}

	private final class ProgressOutputStream extends FilterOutputStream {

		private OutputStream os;
		/**
		 * Running total of bytes written through this wrapper; as an int it wraps negative past
		 * Integer.MAX_VALUE bytes.
		 */
		private int written;
		private int write;

		public ProgressOutputStream(OutputStream out) {
			super(out);

			os = out;
			written = 0;
			write = 0;
		}

		@Override
		public final void write(byte[] buffer, int offset, int count) throws IOException {
			
			// Writing straight to the wrapped stream skips FilterOutputStream's byte-by-byte array
			// write, so there is one callback per chunk; e.g. chunks of 4096 and 100 bytes report
			// 4096 and then 4196.
			os.write(buffer, offset, count);

			written += count;
			
			progressListener.onProgress(written);
		}

		@Override
		public final void write(int oneByte) throws IOException {
			
			os.write(oneByte);

			// A single-byte write adds one to the same running total, so the listener always sees
			// the overall count and not the size of each call.
			written++;

			progressListener.onProgress(written);
		}

	}

}
