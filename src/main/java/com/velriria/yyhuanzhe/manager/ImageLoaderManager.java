/*
 * Keeps one shared ImageLoader and one set of display options in static fields. getImgMager
 * creates the manager and fetches the loader on its first call, then rebuilds the options on every
 * call. loadImg hands each request to the loader with those options, and does nothing until
 * getImgMager has run.
 */
package com.velriria.yyhuanzhe.manager;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderManager {
    private static ImageLoaderManager manager = null;
    private static ImageLoader imgLoader = null;
    private static DisplayImageOptions options = null;

    public static ImageLoaderManager getImgMager(int errStatus) {
        if (manager == null) {
            manager = new ImageLoaderManager();
            imgLoader = ImageLoader.getInstance();
        }
        // The options are rebuilt on each call, so the loading, empty-uri and failure placeholder
        // is the errStatus passed most recently. For example, calling with id A and then id B
        // makes all later loadImg calls show B.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(errStatus)//加载中显示的图片id
                .showImageForEmptyUri(errStatus)//设置为空时加载的图片id
                .showImageOnFail(errStatus)//加载失败时加载的图片id
                .cacheInMemory(true)//是否存储到内存
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisc(true)//是否存储到本地
                .considerExifParams(true)//是否考虑图片的EXIF参数
                .bitmapConfig(Bitmap.Config.ARGB_4444)//颜色模式
                .build();
        return manager;
    }

    /**
     * 加载图片
     */
    public void loadImg(ImageView iv, String uri) {
        if ((imgLoader != null && options != null)) {
            imgLoader.displayImage(uri, iv, options);
        }
    }
    public void loadImg(ImageView iv, String uri,ImageLoadingListener imageLoadingListener) {
        if ((imgLoader != null && options != null)) {
            imgLoader.displayImage(uri, iv, options,imageLoadingListener);
        }
    }

}
