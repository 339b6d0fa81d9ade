/*
 * Builds display options for the image loader. Every variant starts from the same base builder and
 * adds placeholders, a circle displayer or a rounded-corner displayer.
 */
package com.lanlalor.goodlongota.util;

import android.graphics.Bitmap;

import com.lanlalor.goodlongota.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载（Universal Image Loader）的显示配置。
 */
public class ImageOpetion {

    private static DisplayImageOptions.Builder builder() {
        // A fresh builder on each call keeps the variants from sharing settings. Images are cached
        // in memory and on disk, rotated by their EXIF data and decoded as RGB_565, which uses two
        // bytes per pixel instead of four.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * 普通图片
     */
    public static DisplayImageOptions getImageOption() {
        return builder().build();
    }

    /**
     * 普通图片，加载中、地址为空、加载失败时显示默认图
     *
     * @param defaultImg 默认图资源id
     */
    public static DisplayImageOptions getImageOption(int defaultImg) {
        return builder()
                .showImageOnLoading(defaultImg)
                .showImageForEmptyUri(defaultImg)
                .showImageOnFail(defaultImg)
                .build();
    }

    /**
     * 头像，显示为圆形
     */
    public static DisplayImageOptions getHeadImageOption() {
        return builder().showImageOnLoading(R.mipmap.default_head).showImageForEmptyUri(R.mipmap.default_head)
                .showImageOnFail(R.mipmap.default_head).displayer(new CircleBitmapDisplayer()).build();
    }

    /**
     * 圆角图片
     */
    public static DisplayImageOptions getRoundImageOption() {
        // The corner radius 20 is in pixels, so the corners look smaller on denser screens.
        return builder().displayer(new RoundedBitmapDisplayer(20)).build();
    }
}
