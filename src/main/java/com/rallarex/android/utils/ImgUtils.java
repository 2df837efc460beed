/*
 * Loads images into ImageViews through one shared FinalBitmap. getUtils lazily creates a single
 * ImgUtils, and getFinalBitmap lazily builds and configures its FinalBitmap with a disk cache
 * folder under external storage. Every display and clearCache call therefore goes through the same
 * cache. The two-argument displayImage filters its URI before loading, while the sized overload
 * passes the URI straight through.
 */
package com.rallarex.android.utils;

import android.os.Environment;
import android.widget.ImageView;

import com.rallarex.android.common.Application;

import net.tsz.afinal.FinalBitmap;

/**
 * 图片加载处理
 */

public class ImgUtils {

    private static final String IMGPATH = Environment.getExternalStorageDirectory() + "/WaYou/cache/imageCache";
    private static ImgUtils imgUtils;

    private FinalBitmap finalBitmap;

    public static ImgUtils getUtils() {
        if (imgUtils == null) {
            synchronized (ImgUtils.class) {
                if (imgUtils == null) {
                    imgUtils = new ImgUtils();
                }
            }
        }
        return imgUtils;
    }

    public void displayImage(String uri, ImageView imageView) {
        final String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        if (uri != null && uri.matches(regex) && (uri.contains(".png") || uri.contains(".jpg"))) {
            getFinalBitmap().display(imageView, uri);
        }
    }

    public void displayImage(String uri, ImageView imageView, int imageWidth,
                             int imageHeight) {
        // Unlike the two-argument overload, no scheme or extension check is made here.
        getFinalBitmap().display(imageView, uri, imageWidth, imageHeight);
    }

    public void clearCache(String uri) {
        getFinalBitmap().clearCache(uri);
    }

    public FinalBitmap getFinalBitmap() {
        // The cache settings below are applied only when the instance is first built; later calls
        // return the same configured object.
        if (finalBitmap == null) {
            finalBitmap = FinalBitmap.create(Application.getContext());
            finalBitmap.configDiskCachePath(IMGPATH);
            finalBitmap.configDiskCacheSize(50);
            finalBitmap.configMemoryCachePercent(0.3f);
            finalBitmap.configMemoryCacheSize(5);
            finalBitmap.configRecycleImmediately(false);
        }

        return finalBitmap;
    }

}
