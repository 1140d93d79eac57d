/*
 * Loads images into an ImageView through Picasso. It uses RGB_565 (2 bytes per pixel), shows
 * pic_loading while loading and pic_error on failure, and center-crops the result.
 */
package com.dorrebex.emergency.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dorrebex.emergency.R;
import com.dorrebex.emergency.network.NetClient;

import java.io.File;

public class ImageUtils {

    public static void showImage(int imageId, ImageView imageView) {
        Picasso.get().load(imageId).
                config(Bitmap.Config.RGB_565).
                fit().error(R.mipmap.pic_error).
                placeholder(R.mipmap.pic_loading).
                centerCrop().into(imageView);
    }

    public static void showImage(String imagePath, ImageView imageView) {
        // Any path without "http" anywhere in it is treated as relative, so "/img/a.png" becomes
        // NetClient.BASE_URL followed by "/img/a.png"; a null path throws NullPointerException.
        if (!imagePath.contains("http")) {
            imagePath = NetClient.BASE_URL + imagePath;
        }
        Picasso.get().load(imagePath).
                config(Bitmap.Config.RGB_565).
                fit().error(R.mipmap.pic_error).
                placeholder(R.mipmap.pic_loading).
                centerCrop().into(imageView);
    }

    public static void showImage(String imagePath, ImageView imageView, int width, int height) {
        if (!imagePath.contains("http")) {
            imagePath = NetClient.BASE_URL + imagePath;
        }
        // Unlike fit(), which waits for the view's measured size, resize uses the given pixel
        // sizes.
        Picasso.get().load(imagePath).
                config(Bitmap.Config.RGB_565).
                resize(width, height).
                error(R.mipmap.pic_error).
                placeholder(R.mipmap.pic_loading).
                centerCrop().into(imageView);
    }
    /**
     * Drops Picasso's in-memory entry before deleting the file; the String overload only drops the
     * entry.
     */
    public static void clearCache(File file){
        Picasso.get().invalidate(file);
        FileUtils.deleteFile(file);
    }
    public static void clearCache(String imagePath){
        Picasso.get().invalidate(imagePath);
    }
}
