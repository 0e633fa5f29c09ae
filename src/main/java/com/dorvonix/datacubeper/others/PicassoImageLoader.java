/*
 * Loads each banner image with Picasso into the ImageView the banner supplies.
 */
package com.dorvonix.datacubeper.others;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图加载：图片地址交给 Picasso 载入
 */
public class PicassoImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Any path object is turned into its string form first, so both String and Uri values can
        // be passed.
        Picasso.with(context).load(String.valueOf(path)).into(imageView);
    }
}
