/*
 * View helpers: show and hide change visibility and ignore a null view. The two image loaders
 * display a cached local file at once, or download it through the shared HTTP client and set it on
 * the ImageView on success. loadImage derives the cache path from the URL, loadImageToFile takes
 * it from the caller, and both resolve relative URLs against the API base.
 */
package com.galtavex.sdk.tools;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.kwhttp.download.DownloadRequest;
import com.galtavex.kwhttp.download.DownloadResponse;

import java.io.File;

public final class ViewUtils {
    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }


    public static void loadImage(final ImageView view, String url) {
        // The cache name keeps the last segment up to its first dot, e.g. "img/banner.v2.png"
        // becomes Constants.imageDir + "banner.jpeg", so URLs with the same base name share one
        // file.
        final String fileName = url.substring(url.lastIndexOf('/') + 1);
        final String baseName = fileName.indexOf('.') < 0 ? fileName : fileName.substring(0, fileName.indexOf('.'));
        final String filePath = Constants.imageDir + baseName + ".jpeg";
        File file = new File(filePath);
        if (file.exists()) {
            // Clearing first makes ImageView reload, since setting a URI equal to the current one
            // is skipped.
            view.setImageURI(null);
            view.setImageURI(Uri.parse(filePath));
        } else {
            // Creates only one level under the internal files dir; mkdir doesn't create missing
            // parents.
            File dest = new File(view.getContext().getFilesDir() + "/kwsdk");
            if (!dest.exists()){
                dest.mkdir();
            }
            DownloadRequest request = DownloadRequest.create(AppUtils.getApiUrl(url), filePath, new DownloadRequest.DownloadListener() {
                @Override
                public void onProgress(long downloaded, long total) {

                }

                @Override
                public void onSuccess(DownloadResponse response) {
                    Logger.log("ViewUtils", "onCompleted");

                    // The file now exists at filePath, so the same clear-then-set forces the view
                    // to show the new image.
                    view.setImageURI(null);
                    view.setImageURI(Uri.parse(filePath));
                }

                @Override
                public void onFailure(DownloadResponse response) {
                    // A failed download leaves the view unchanged and creates no cache file, so
                    // the next call tries again.
                    Logger.log("ViewUtils", "onFailure");
                }

            });
            KwHttpClient.getInstance()
                    .addRequest(request);
        }
    }

    public static void loadImageToFile(final ImageView view, final String filePath, String url) {
        File file = new File(filePath);
        // An existing file is shown as is and is never checked against the URL.
        if (file.exists()) {
            view.setImageURI(null);
            view.setImageURI(Uri.parse(filePath));
        } else {
            File dest = new File(view.getContext().getFilesDir() + "/kwsdk");
            if (!dest.exists()){
                dest.mkdir();
            }
            DownloadRequest request = DownloadRequest.create(AppUtils.getApiUrl(url), filePath, new DownloadRequest.DownloadListener() {
                @Override
                public void onProgress(long downloaded, long total) {

                }

                @Override
                public void onSuccess(DownloadResponse response) {
                    Logger.log("ViewUtils", "onCompleted");

                    view.setImageURI(null);
                    view.setImageURI(Uri.parse(filePath));
                }

                @Override
                public void onFailure(DownloadResponse response) {
                    // Prints the error from the response before logging, unlike loadImage.
                    response.getError().printStackTrace();
                    Logger.log("ViewUtils", "onFailure");
                }

            });
            KwHttpClient.getInstance()
                    .addRequest(request);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
