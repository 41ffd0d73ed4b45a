/*
 * ByteArrayOutputStream whose backing array is borrowed from a ByteArrayPool and returned when it
 * grows, on close and on finalize.
 */
package com.galtavex.kwhttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 和ByteArrayOutputStream作用相同，只不过内部用的是ByteArrayPool
 */
public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    private final ByteArrayPool pool;

    /**
     * 从pool中获取缓冲，大小至少为256
     */
    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Asks the pool for at least 256 bytes, so a requested size of 10 still gets 256.
        this.buf = this.pool.getBuffer(Math.max(size, 256));
    }

    /**
     * 校验长度，需要自动申请，释放
     */
    private void ensureCapacity(int minCapacity) {
        // Grows to twice the needed size: with count 200 and a 100-byte write, 300 exceeds 256, so
        // 600 bytes are requested, the 200 written bytes copied and the old array returned.
        if (this.count + minCapacity > this.buf.length) {
            byte[] newbuf = this.pool.getBuffer((this.count + minCapacity) * 2);
            System.arraycopy(this.buf, 0, newbuf, 0, this.count);
            this.pool.returnBuffer(this.buf);
            this.buf = newbuf;
        }
    }

    @Override
    public final void close() throws IOException {
        this.pool.returnBuffer(this.buf);
        // After close buf is null, so the stream must not be written to again.
        this.buf = null;

        super.close();
    }

    @Override
    public final void finalize() {
        this.pool.returnBuffer(this.buf);
    }

    @Override
    public final synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public final synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }
}
