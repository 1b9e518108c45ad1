/*
 * Sets up the Universal Image Loader and shows pictures through three shared option sets, and
 * turns a picture from a content URI into Base64 JPEG text for upload. init must run before any
 * display method, because those pass the static option fields, which stay null until init fills
 * them. getBase64Str reads the picture twice through decode, first for its size only and then for
 * the scaled-down pixels.
 */
package com.obroro.xiaoyi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obroro.xiaoyi.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoaderManager {

    /** Longest side, in pixels, of a picture sent to the server. */
    private static final int UPLOAD_SIZE = 1024;

    private static DisplayImageOptions photoOptions;
    private static DisplayImageOptions imageOptions;
    private static DisplayImageOptions bigOptions;

    public static void init(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        // Loading, an empty URI and a failed load all show the same head drawable, so a missing
        // photo never leaves the view blank.
        photoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headphoto)
                .showImageForEmptyUri(R.drawable.headphoto)
                .showImageOnFail(R.drawable.headphoto)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // EXACTLY scales the decoded picture down to the target view's size rather than keeping
        // its full size in memory.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        bigOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /** A user's head photo, the default head while loading or without one. */
    public static void setLoadPhoto(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, photoOptions);
    }

    /** A small picture, such as a thumbnail of an uploaded image. */
    public static void setLoadHeader(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
    }

    /** A large picture (banners, messages), decoded at 16 bits a pixel. */
    public static void setLoadBigImg(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, bigOptions);
    }

    /**
     * The picture at uri, scaled down to UPLOAD_SIZE at most, as Base64 of a JPEG; null if it
     * cannot be read.
     */
    public static String getBase64Str(Uri uri, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decode fills only outWidth and outHeight and returns no
            // bitmap, so its result is not used.
            options.inJustDecodeBounds = true;
            decode(uri, context, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Halves the picture until its longest side fits. A 4000x3000 photo gives 4000, 2000,
            // then 1000, so inSampleSize ends at 4 and the picture is 1000x750. When no size could
            // be read, the sizes are not above the limit, so the loop stops at 1 and the second
            // decode decides.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > UPLOAD_SIZE) {
                options.inSampleSize *= 2;
            }
            // A fresh stream is opened here, since decode closed the one used for the bounds.
            Bitmap bitmap = decode(uri, context, options);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // The pixels are already in the stream, so the bitmap is freed at once; it must not be
            // used after this.
            bitmap.recycle();
            // NO_WRAP keeps the text on one line, with no line breaks inside the Base64.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens a new stream for each call and closes it in finally even when decoding throws; returns
     * null when the resolver gives no stream.
     */
    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
