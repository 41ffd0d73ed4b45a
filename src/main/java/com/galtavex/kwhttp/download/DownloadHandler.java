/*
 * Downloads an HTTP response body into a temporary file beside the target path and renames it to
 * the target when the copy ends. onPrepare runs first and picks the starting point: it deletes old
 * files when overwriting, or turns a shorter existing target into the temp file and asks the
 * server for the remaining bytes with a Range header. onComplete then reads the status and total
 * size, chooses a decoding stream, and appends to the temp file through StreamCopier while
 * reporting progress to the DownloadRequest. Its fields carry state from the first callback to the
 * second, so one instance holds the state of one download.
 */
package com.galtavex.kwhttp.download;

import com.galtavex.kwhttp.ConnectionListener;
import com.galtavex.kwhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class DownloadHandler implements ConnectionListener {

    /**
     * 整个文件大小
     */
    private long totalLength = -1L;
    private File finalFile;
    private File tempFile;
    /**
     * Starts at the temp file's length when resuming, so progress reports count bytes saved
     * earlier as well as new ones.
     */
    private long downloadedBytes;
    private FileOutputStream fileStream = null;
    private InputStream decodedStream = null;

    /**
     * Returns the total after the slash, e.g. "bytes 100-199/1000" gives 1000; null, a missing
     * "bytes " prefix, a trailing slash or a non-numeric total such as "*" gives -1.
     */
    private static long parseTotalLength(String rangeValue) {
        if (rangeValue != null) {
            rangeValue = rangeValue.trim().toLowerCase(Locale.ENGLISH);
            if (rangeValue.startsWith("bytes ")) {
                int pos = rangeValue.indexOf("/");
                if (pos >= 0 && pos != rangeValue.length() - 1) {
                    String pure = rangeValue.substring(pos + 1).trim();
                    if (pure.length() != 0) {
                        try {
                            return Long.parseLong(pure);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public final void onPrepare(Request request, HttpURLConnection connection) throws IOException {
        if (request instanceof DownloadRequest) {
            DownloadRequest downloadRequest = (DownloadRequest) request;
            finalFile = new File(downloadRequest.getPath());
            tempFile = new File(downloadRequest.getPath() + downloadRequest.getTempSuffix());

            // Overwrite deletes the old target; a non-file throws; a file shorter than the
            // announced length, or any file when the length is -1, is moved to the temp path so it
            // is resumed; a file at least as long throws.
            if (finalFile.exists()) {
                if (downloadRequest.isOverwrite()) {
                    finalFile.delete();
                } else if (!finalFile.isFile()) {
                    throw new IOException("文件无法创建");
                } else if (connection.getContentLength() == -1L || finalFile.length() < connection.getContentLength()) {
                    finalFile.renameTo(tempFile);
                } else {
                    throw new IOException("file已经存在");
                }
            }

            if (tempFile.exists()) {
                if (!tempFile.isFile()) {
                    throw new IOException("缓存文件无法创建");
                }
                if (downloadRequest.isOverwrite()) {
                    tempFile.delete();
                } else {
                    // 断点续传
                    downloadedBytes = tempFile.length();
                    // Asks for every byte from the saved offset on, e.g. a 5000-byte temp file
                    // sends "bytes=5000-"; HttpURLConnection accepts request headers only before
                    // it connects.
                    connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                }
            }
        }
    }

    @Override
    public final void onComplete(Request request, HttpURLConnection connection) throws IOException {
        if (request instanceof DownloadRequest) {
            final DownloadRequest downloadRequest = (DownloadRequest) request;
            InputStream inputStream = connection.getInputStream();
            int code = connection.getResponseCode();
            String contentEncoding = connection.getContentEncoding();
            long contentLength = connection.getContentLength();

            // A 200 carries the whole body, so its Content-Length (possibly -1) is the total; a
            // 206 carries only the rest, so the total comes from Content-Range; any other status
            // throws before the temp file is opened.
            if (code == HttpURLConnection.HTTP_OK) {
                totalLength = contentLength;
            } else if (code == HttpURLConnection.HTTP_PARTIAL) {
                totalLength = parseTotalLength(connection.getHeaderField("Content-Range"));
            } else {
                throw new IOException("E1");
            }

            // Append mode keeps resumed bytes ahead of the new ones.
            fileStream = new FileOutputStream(tempFile, true);

            try {
                // The stream may arrive already decompressed; the name check matches
                // InflaterInputStream exactly, not its subclasses.
                if (inputStream instanceof GZIPInputStream || inputStream.getClass().getName().equals("java.util.zip.InflaterInputStream")) {
                    // 没有content-encoding，但是自动解压了
                    decodedStream = inputStream;
                } else if (contentEncoding != null) {
                    contentEncoding = contentEncoding.trim().toLowerCase(Locale.ENGLISH);
                    if (contentEncoding.equals("gzip")) {
                        decodedStream = new GZIPInputStream(inputStream);
                    } else if (contentEncoding.equals("deflate")) {
                        try {
                            // Any reflection failure becomes an IOException.
                            Class clazz = Class.forName("java.util.zip.InflaterInputStream");
                            decodedStream = (InputStream) clazz.getConstructor(InputStream.class).newInstance(inputStream);
                        } catch (Exception e) {
                            throw new IOException("E2");
                        }
                    } else if (contentEncoding.equals("compress")) {
                        throw new IOException("E3");
                    }
                }

                // When decoding, Content-Length counts compressed bytes, so the copy must read to
                // end of stream; the same holds when the total is unknown. Otherwise exactly
                // contentLength bytes are copied, and an early end throws.
                if (totalLength < 0 || decodedStream != null) {
                    // copyStream的参数contentLength必须是-1，否则不能自动判断流结束
                    if (decodedStream == null) {
                        decodedStream = inputStream;
                    }
                    StreamCopier.copyStream(decodedStream, -1, fileStream, 4096, new StreamCopier.ByteCountListener() {
                        @Override
                        public void onBytesCopied(long total) {
                            // The listener passes the size of each chunk, not a running total, so
                            // adding builds the count: resuming at 5000, a 4096-byte chunk reports
                            // 9096.
                            downloadedBytes += total;
                            downloadRequest.notifyProgress(totalLength, downloadedBytes);
                        }
                    });
                } else {
                    StreamCopier.copyStream(inputStream, contentLength, fileStream, 4096, new StreamCopier.ByteCountListener() {
                        @Override
                        public void onBytesCopied(long total) {
                            downloadedBytes += total;
                            downloadRequest.notifyProgress(totalLength, downloadedBytes);
                        }
                    });
                }

                // 完成
                tempFile.renameTo(finalFile);
                // Success is reported only after the temp file is moved to the final path.
                downloadRequest.notifySuccess(new DownloadResponse(code, "success", finalFile, null));
            } finally {
                // Both streams are closed whatever the outcome, close errors are ignored, and the
                // fields are reset to null.
                if (fileStream != null) {
                    try {
                        fileStream.close();
                        fileStream = null;
                    } catch (Exception ignored) {
                    }
                }
                if (decodedStream != null) {
                    try {
                        decodedStream.close();
                        decodedStream = null;
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

}
