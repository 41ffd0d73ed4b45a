/*
 * Keeps returned byte arrays for reuse and holds at most sizeLimit bytes in total across the
 * arrays in the pool. Each pooled array sits in two lists at once. usageOrder keeps the order in
 * which arrays were returned and is used to evict the oldest first. sortedBySize keeps ascending
 * length and is used to hand out the smallest array that is large enough. currentSize is the
 * summed length of the pooled arrays, and every add or removal updates both lists and the counter
 * together; the public methods are synchronized on the pool.
 */
package com.galtavex.kwhttp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ByteArrayPool是字节数组的缓冲池，用于在读取网络资源时减少重复分配内存多带来的开销
 */

public final class ByteArrayPool {
    /**
     * 缓冲池的最大容量
     */
    private final int sizeLimit;
    /**
     * 存储多个字节数组的集合，按使用时间先后进行排列
     */
    private final List<byte[]> usageOrder = new ArrayList<byte[]>();
    /**
     * 存储多个字节数组的集合，按字节数组大小排列，便于二分查找
     */
    private final List<byte[]> sortedBySize = new ArrayList<byte[]>(64);


    /**
     * Orders arrays by length. The subtraction cannot overflow because both lengths are
     * non-negative ints.
     */
    protected static final Comparator<byte[]> sizeComparator = new Comparator<byte[]>() {
        @Override
        public final int compare(byte[] object1, byte[] object2) {
            return object1.length - object2.length;
        }
    };
    private int currentSize = 0;

    /**
     * 默认大小
     */
    public ByteArrayPool() {
        this.sizeLimit = 4096;
    }

    /**
     * 检查当前缓存池中的容量，
     * 当超出容量时，从集合中移除
     */
    private synchronized void trimToSizeLimit() {
        // Evicts from the front of usageOrder, which is the oldest return, until the total fits.
        // Removal from sortedBySize matches by identity, because arrays use Object.equals.
        while (this.currentSize > this.sizeLimit) {
            byte[] removed = this.usageOrder.remove(0);
            this.sortedBySize.remove(removed);
            this.currentSize -= removed.length;
        }
    }

    /**
     * 将数组返回
     */
    public final synchronized void returnBuffer(byte[] buffer) {
        // Null and arrays longer than the whole limit are ignored, so no array over the limit ever
        // enters the pool.
        if (buffer != null && buffer.length <= this.sizeLimit) {
            this.usageOrder.add(buffer);

            // When no array of that length exists, binarySearch returns -(insertion point)-1; for
            // example, -3 becomes index 2. With an equal length it returns some matching index,
            // and inserting there still keeps the list sorted.
            int pos = Collections.binarySearch(this.sortedBySize, buffer, sizeComparator);
            if (pos < 0) {
                pos = -pos - 1;
            }
            this.sortedBySize.add(pos, buffer);

            this.currentSize += buffer.length;
            trimToSizeLimit();
        }
    }

    /**
     * 从集合中根据需求容量查找数组，
     * 若未找到合适的数组，则自行创建并返回
     *
     * @param size 所需容量
     */
    public final synchronized byte[] getBuffer(int size) {
        byte[] buf;
        // The scan runs over ascending sizes, so the first fit is the smallest array whose length
        // is at least size. For example, pooled lengths 512, 1024 and 4096 with size 1000 give the
        // 1024 array, which is longer than asked.
        for (int i = 0; i < this.sortedBySize.size(); i++) {
            buf = this.sortedBySize.get(i);
            if (buf.length >= size) {
                // The array leaves both lists and the byte count, so the caller owns it until it
                // is handed back through returnBuffer.
                this.currentSize -= buf.length;
                this.sortedBySize.remove(i);
                this.usageOrder.remove(buf);
                return buf;
            }
        }
        // With no fit, a fresh array of exactly size bytes is made. It joins the pool only if it
        // is later passed to returnBuffer.
        buf = new byte[size];
        return buf;
    }
}
