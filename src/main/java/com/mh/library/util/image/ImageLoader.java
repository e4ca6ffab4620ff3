package com.mh.library.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/** Loads images from addresses into views with Glide. */
public class ImageLoader {

    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The placeholder shows while loading and when the load fails. It is handed to Glide as a
     * Drawable: Glide's own loading of a resource id reaches for appcompat, which is not here.
     */
    public static void load(Context context, String url, int placeholder, ImageView imageView) {
        Drawable drawable = context.getResources().getDrawable(placeholder, context.getTheme());
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(drawable).error(drawable)).into(imageView);
    }

    public static void load(Context context, String url, int placeholder, ImageView imageView, Transformation<Bitmap> transformation) {
        Drawable drawable = context.getResources().getDrawable(placeholder, context.getTheme());
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(drawable).error(drawable)
                .transform(transformation)).into(imageView);
    }
}
