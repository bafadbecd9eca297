/*
 * Shares one image-loader listener that fades a loaded thumbnail into its ImageView only the first
 * time that URI completes.
 */
package com.vs98.tsapp.others;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The image loader's listener for thumbnails: a picture fades in the first time it is shown.
 */
public class DisplayOptions {
    /**
     * URIs that have already faded in; entries are never removed, so each URI fades at most once
     * per process.
     */
    private static final Set<String> shown = Collections.synchronizedSet(new HashSet<String>());
    private static final ImageLoadingListener listener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // add is true only for a new URI, so repeat loads skip the 500 ms fade.
            if (loadedImage != null && view instanceof ImageView && shown.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, 500);
            }
        }
    };

    public static ImageLoadingListener getFadeInListener() {
        return listener;
    }
}
