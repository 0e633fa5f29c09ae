// Replaces com.youth.banner.loader.ImageLoader (banner 1.4.x), which no registry serves: the base
// class of the app's others.PicassoImageLoader.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one banner image (whatever object was given to Banner.setImages) into an ImageView. */
public abstract class ImageLoader {
    /**
     * The library's ImageLoader also supplies createImageView; this stub lacks it, so Banner makes
     * its ImageViews itself.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
