/*
 * Shows images in ImageViews by checking a memory LRU cache, then a file cache under the app's
 * files directory, then the network through BitmapRequest. Both caches use the MD5 of the URL as
 * key. The view's tag holds the URL it last asked for, so a response that arrives after the view
 * was given a new URL is dropped. The single instance is made on the first getInstance call.
 */
package com.galtavex.kwhttp.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.LruCache;
import android.widget.ImageView;

import com.galtavex.kwhttp.Callback;
import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.kwhttp.Md5Utils;
import com.galtavex.kwhttp.error.KwRequestException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageLoader {
    private static ImageLoader instance;
    private LruCache<String, Bitmap> memoryCache;
    private Drawable placeholder;
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
            // The limit is one sixteenth of the current heap size in bytes, since sizeOf counts
            // bytes; a 64 MB heap allows 4 MB of bitmaps.
            int max = (int) (Runtime.getRuntime().totalMemory() / 16);
            instance.memoryCache = new LruCache<String, Bitmap>(max) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // From KitKat the allocation size is counted, which can exceed the pixel size
                    // when a bitmap reuses a larger buffer.
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? value.getAllocationByteCount() : value.getByteCount();
                }
            };
        }
        return instance;
    }

    /**
     * Creates "kwsdk" and then "kwsdk/images" one level at a time, since mkdir makes no parent
     * folders, and returns the file path for the key.
     */
    private static String getCachePath(String key) {
        if (!new File(KwHttpClient.getInstance().getContext().getFilesDir() + "/kwsdk").exists()) {
            new File(KwHttpClient.getInstance().getContext().getFilesDir() + "/kwsdk").mkdir();
        }
        if (!new File(KwHttpClient.getInstance().getContext().getFilesDir() + "/kwsdk/images").exists()) {
            new File(KwHttpClient.getInstance().getContext().getFilesDir() + "/kwsdk/images").mkdir();
        }
        return KwHttpClient.getInstance().getContext().getFilesDir() + "/kwsdk/images/" + key;
    }

    private static boolean hasDiskCache(String key) {
        return new File(getCachePath(key)).exists();
    }

    public ImageLoader setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public void load(final String url, final ImageView imageView) {
        // The tag is set before any async work so the callbacks can tell whether this view still
        // wants this URL.
        imageView.setTag(url);
        final String key = Md5Utils.md5(url);
        Bitmap bitmap = instance.memoryCache.get(key);
        if (bitmap == null) {
            if (hasDiskCache(key)) {
                imageView.setImageBitmap(null);
                // A file-cache hit is shown from its path, without decoding here and without
                // filling the memory cache.
                imageView.setImageURI(Uri.parse(getCachePath(key)));
            } else {
                BitmapRequest request = BitmapRequest.create(url, new Callback<Bitmap>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNext(CommonResponse<Bitmap> response) {
                        // Caching happens only when the view still shows this URL, so a stale
                        // response is neither shown nor stored.
                        if (imageView.getTag() != null && imageView.getTag().equals(url)) {
                            imageView.setImageBitmap(response.getResult());
                            if (instance.memoryCacheEnabled && response.getResult() != null) {
                                instance.memoryCache.put(key, response.getResult());
                            }
                            if (instance.diskCacheEnabled && response.getResult() != null) {
                                try {
                                    if (!hasDiskCache(key)) {
                                        FileOutputStream fileOutputStream = new FileOutputStream(new File(getCachePath(key)));
                                        boolean saved;
                                        // URLs ending in .jpg or .jpeg are saved as JPEG, all
                                        // others as PNG, both at quality 100.
                                        if (url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                                            saved = response.getResult().compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                        } else {
                                            saved = response.getResult().compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                        }
                                        // The stream is closed before checking the result; a
                                        // failed compress throws, and the catch deletes the
                                        // partial file.
                                        fileOutputStream.close();
                                        if (!saved) {
                                            throw new IOException("image not saved");
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    new File(getCachePath(key)).delete();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(KwRequestException e) {
                        // A failure shows the placeholder only if the view still wants this URL; a
                        // null placeholder leaves it empty.
                        if (imageView.getTag() != null && imageView.getTag().equals(url)) {
                            imageView.setImageBitmap(null);
                            imageView.setImageDrawable(placeholder);
                        }
                    }
                });
                // On a cache miss, the request is queued with the shared client, which later calls
                // onNext or onFailure.
                KwHttpClient.getInstance().addRequest(request);
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

}
