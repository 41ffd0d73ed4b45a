/*
 * Result of a download, carrying the status code, message, saved File and an optional
 * KwRequestException.
 */
package com.galtavex.kwhttp.download;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;

import java.io.File;

public final class DownloadResponse extends CommonResponse<File> {

    public DownloadResponse(int statusCode, String statusMsg, File result, KwRequestException error) {
        super(statusCode, statusMsg, result, error);
    }

}
