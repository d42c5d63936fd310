/*
 * Loads bitmaps by URL, with a cache shared by every loader instance. A cached URL returns its
 * bitmap at once and the callback is not called. Otherwise the method returns null and downloads
 * in an AsyncTask; on success it stores the bitmap and calls the callback on the main thread. A
 * failed download is neither cached nor reported, and two requests for the same uncached URL each
 * download it.
 */
package com.ixrara.coalsecond.viewpager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：已加载的直接返回，否则后台下载，完成后在主线程回调
 */
public class AsyncBitmapLoader {
    /**
     * Static, so entries outlive any one loader; nothing here removes them.
     */
    private static Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

    public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
        if (imageCache.containsKey(imageURL)) {
            return imageCache.get(imageURL);
        }
        new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                try {
                    InputStream in = new URL(imageURL).openStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imageCache.put(imageURL, bitmap);
                    imageCallBack.imageLoad(imageView, bitmap);
                }
            }
        }.execute();
        return null;
    }

    public interface ImageCallBack {
        void imageLoad(ImageView imageView, Bitmap bitmap);
    }
}
