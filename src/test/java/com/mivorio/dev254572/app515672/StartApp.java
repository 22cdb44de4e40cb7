package com.mivorio.dev254572.app515672;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as the host (not part of the test run; the README's start
 * command runs it): builds the launcher, prints what it lists, opens the first station, plays a
 * row and prints what the station shows (title, now-playing text, rows), and writes a PNG of
 * each screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        show(gallery, "target/gallery.png");

        // The first station, opened from the gallery with AudioService behind it, playing its bundled track.
        StationTestSupport host = new StationTestSupport();
        Radio131799 station = host.open(Radio131799.class).get();
        // Row 2 is the third row; positions start at 0.
        host.playRow(station, 2);
        show(station, "target/Radio131799.png");
    }

    private static void show(Activity activity, String png) throws IOException {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        // Only the activity's own layout is printed; the bitmap below draws the whole decor view.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        View root = activity.getWindow().getDecorView();
        // The size comes from the layout pass in setup; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target/ folder must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + png + ")");
    }

    /** The texts (list rows included) and web pages the screen shows, in layout order. */
    private static void print(View view) {
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is itself a ViewGroup, so it must be tested first, or its inner children would
        // be walked instead of its URL printed.
        if (view instanceof WebView) {
            System.out.println("   page: " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
