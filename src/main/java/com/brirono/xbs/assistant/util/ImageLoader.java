package com.brirono.xbs.assistant.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads images by url into views, with Picasso. An empty url leaves the view blank (or on its
 * placeholder).
 */
public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView view) {
        Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url).into(view);
    }

    public static void loadImageWithPlaceholder(Context context, String url, Drawable placeholder, ImageView view) {
        Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url).placeholder(placeholder).into(view);
    }
}
