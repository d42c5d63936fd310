/*
 * Puts a remote image into an ImageView through AsyncBitmapLoader. A cached bitmap is set at once.
 * Otherwise the download's callback sets it later, but only if the view's tag still equals the
 * URL, so callers must set the tag to the URL before calling.
 */
package com.ixrara.coalsecond.asyncimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixrara.coalsecond.viewpager.AsyncBitmapLoader;
import com.ixrara.coalsecond.viewpager.AsyncBitmapLoader.ImageCallBack;

/**
 * 下载图片并显示到ImageView；图片加载完时控件的tag仍是该地址才显示
 */
public class ImageDownLoader {
    private AsyncBitmapLoader mLoader = new AsyncBitmapLoader();

    public ImageDownLoader(Context context) {
    }

    public void showImageByAsyncTask(ImageView imageView, final String url, Context context) {
        Bitmap bitmap = mLoader.loadBitmap(imageView, url, new ImageCallBack() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap) {
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
