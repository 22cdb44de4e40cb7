package com.mivorio.dev254572.app515672;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Loads a screen's background image, scaled down by powers of two to about the size of the
 * display, so that a large picture costs no more memory than the screen can show.
 */
final class ImageLoader {

    private ImageLoader() {
    }

    @SuppressWarnings("deprecation")
    static void loadImage(ImageView imageView, Resources resources, int drawableRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, drawableRes, options);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int sampleSize = 1;
        // Halving goes on while both sides stay at least the display's size. E.g. 4320x7680 on a
        // 1080x1920 display: 2 gives 2160x3840, 4 gives 1080x1920, 8 would give 540, so sampleSize
        // is 4.
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableRes, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Not a bitmap (e.g. a shape): the drawable is used as it is.
            imageView.setImageDrawable(resources.getDrawable(drawableRes));
        }
    }
}
