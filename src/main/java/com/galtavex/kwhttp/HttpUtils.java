/*
 * Package-private helpers for building HTTP requests: turning a parameter map into a query string,
 * writing raw or multipart/form-data bodies to a connection's output stream, and checking
 * connectivity through the Android ConnectivityManager taken from the KwHttpClient singleton's
 * context. The body writers flush and close the stream they are given after writing
 * (writeMultipart only when it wrote at least one part), so they must be the last thing to touch
 * that stream. Both network helpers catch every Throwable and return false or an empty string
 * instead of throwing.
 */
package com.galtavex.kwhttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 网络通讯相关的工具类
 */
final class HttpUtils {

    /**
     * 从map获取URL查询字符串
     */
    static String toQueryString(Map<String, String> params) {
        // A null map yields an empty string rather than null, so callers can append the result
        // unconditionally.
        if (params == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        Set<Map.Entry<String, String>> paramSet = params.entrySet();

        // Keys and values are appended as they are, with no URL encoding, in the map's iteration
        // order; {a=1, b=2} in that order builds "a=1&b=2&" before the trim below.
        for (Map.Entry<String, String> param : paramSet) {
            buffer.append(param.getKey()).append("=").append(
                    param.getValue());
            buffer.append("&");
        }

        // Drops the trailing '&'; an empty map leaves the buffer empty, so "" is returned.
        if (buffer.length() != 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        return buffer.toString();
    }

    /**
     * 写入文件数据
     */
    static void writeFiles(Map<String, NamedBytes> files, OutputStream out) throws IOException {
        // The map must not be null; each entry's bytes are written back to back with no names or
        // separators, and entries with null data are skipped.
        Set<Map.Entry<String, NamedBytes>> fileSet = files.entrySet();
        for (Map.Entry<String, NamedBytes> fileEntry : fileSet) {
            byte[] fileBytes = fileEntry.getValue().data;
            if (fileBytes != null) {
                out.write(fileBytes);
            }
        }
        // Closing here means the caller cannot write anything more to this stream afterwards.
        out.flush();
        out.close();
    }

    /**
     * 写入multipart/form-data格式的文件和参数
     */
    static void writeMultipart(Map<String, Object> params, Map<String, NamedBytes> files, OutputStream out, String boundary) throws IOException {
        // hasWritten decides whether the closing boundary is written and the stream closed; if no
        // parameter or file part is emitted, the stream is left open and untouched.
        boolean hasWritten = false;
        StringBuilder builder = new StringBuilder();

        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
                String name = (String)iter.next();
                // A key mapped to null produces no part at all.
                if(params.get(name)==null) {
                    continue;
                }
                String value = params.get(name).toString();
                // Each text part is "--boundary", a Content-Disposition naming the field, a UTF-8
                // text/plain Content-Type, a blank line, then the value's toString() and CRLF.
                builder
                        .append("--")
                        .append(boundary)
                        .append("\r\nContent-Disposition: form-data; name=\"")
                        .append(name)
                        .append("\"\r\nContent-Type: text/plain; charset=UTF-8")
                        .append("\r\n\r\n")
                        .append(value).append("\r\n");
            }
        }
        // All parameter parts go out in a single write; the DataOutputStream wrapper forwards to
        // the same underlying stream, which the file parts below also use.
        if (builder.length() > 0) {
            out = new DataOutputStream(out);
            hasWritten = true;
            out.write(builder.toString().getBytes());
        }

        if (files != null && files.size() > 0) {
            Set<String> keys = files.keySet();
            for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
                String name = (String)iter.next();
                NamedBytes namedBytes = files.get(name);
                byte[] fileByte = namedBytes.data;
                // Files with null or empty data are skipped entirely, with no part header written.
                if(fileByte!=null && fileByte.length>0) {
                    String fileName = namedBytes.name;
                    builder = new StringBuilder();
                    // File parts add the filename, an octet-stream Content-Type and binary
                    // transfer encoding; the raw bytes follow the blank line and end with CRLF.
                    builder
                            .append("--")
                            .append(boundary)
                            .append("\r\nContent-Disposition: form-data; name=\"")
                            .append(name)
                            .append("\"; filename=\"")
                            .append(fileName)
                            .append("\"\r\nContent-Type: application/octet-stream")
                            .append("\r\nContent-Transfer-Encoding: binary\r\n\r\n");
                    out.write(builder.toString().getBytes());
                    out.write(fileByte);
                    out.write("\r\n".getBytes());
                    hasWritten = true;
                }
            }
        }

        // The closing delimiter "--boundary--" comes after an extra CRLF, and only then is the
        // stream flushed and closed.
        if (hasWritten) {
            out.write("\r\n".getBytes());
            out.write(("--" + boundary + "--").getBytes());
            out.write("\r\n".getBytes());
            out.flush();
            out.close();
        }
    }


    /**
     * Network types checked in this order by isNetworkAvailable; the first one found connected or
     * connecting decides the result.
     */
    private static final int[] networkTypes = {
            ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI,
            ConnectivityManager.TYPE_WIMAX

    };

    /**
     * Returns true as soon as a listed network type is CONNECTED or CONNECTING, skipping types
     * with no NetworkInfo; any Throwable raised while querying is logged and gives false.
     */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager)KwHttpClient.getInstance().getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == cm) {
                Logger.debug("KwHttpUtils", "checkNetwork cm == null");
            }
            for (int networkType : networkTypes) {
                if (null == cm.getNetworkInfo(networkType)) {
                    Logger.debug("KwHttpUtils", "checkNetwork #id = " + networkType + " #net == null");
                    continue;
                }
                NetworkInfo.State state = cm.getNetworkInfo(networkType).getState();
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {

                    return true;
                }
            }
        } catch (Throwable t) {
            Logger.debug("KwHttpUtils", "checkNetwork Throwable:" + t.getMessage());
        }
        return false;
    }

    /**
     * Returns the active network's extra info, or "" when the client has no context, there is no
     * active network, or any Throwable is raised.
     */
    public static String getNetworkExtraInfo() {
        String sNetExtraInfo = "";
        try {
            if (KwHttpClient.getInstance().getContext() == null) {
                sNetExtraInfo = "";
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) KwHttpClient
                        .getInstance().getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                sNetExtraInfo = networkInfo == null ? "" : networkInfo.getExtraInfo();
            }
        } catch (Throwable e) {
        }
        return sNetExtraInfo;
    }

}
