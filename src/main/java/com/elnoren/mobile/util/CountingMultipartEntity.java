/*
 * Wraps the stream that MultipartEntity writes into with CountingOutputStream, which adds up the
 * bytes passed on and reports the running total after each write. Each writeTo builds a fresh
 * counter, so a body sent again counts from zero. The listener runs on whatever thread writes the
 * entity, and a null listener only turns reporting off.
 */
package com.elnoren.mobile.util;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A multipart request body that reports the bytes written while it is sent.
 */
public class CountingMultipartEntity extends MultipartEntity {

    /**
     * Nested alias of the shared listener; the constructors take the shared type, so either kind
     * can be passed.
     */
    public interface ProgressListener extends com.elnoren.mobile.util.ProgressListener {
    }

    private final com.elnoren.mobile.util.ProgressListener listener;

    public CountingMultipartEntity(com.elnoren.mobile.util.ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public CountingMultipartEntity(HttpMultipartMode mode, com.elnoren.mobile.util.ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CountingMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset,
                                   com.elnoren.mobile.util.ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    static class CountingOutputStream extends FilterOutputStream {

        private final com.elnoren.mobile.util.ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, com.elnoren.mobile.util.ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writes straight to out rather than through super.write, which would forward byte by
            // byte into write(int) and count every byte twice; the total grows only after the
            // write returns, so writes of 4096 then 100 bytes report 4096 then 4196.
            out.write(b, off, len);
            transferred += len;
            if (listener != null) {
                listener.onProgress(transferred);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            if (listener != null) {
                listener.onProgress(transferred);
            }
        }
    }
}
