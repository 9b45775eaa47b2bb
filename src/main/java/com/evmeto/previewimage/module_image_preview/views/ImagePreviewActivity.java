/*
 * Shows local images full screen, one at a time. start packs the path list and the first index
 * into an intent, onCreate reads them back into urls and position, and show decodes urls[position]
 * into a single ImageView. The D-pad left and right keys move position within the list's bounds
 * and redraw. Only position is saved across recreation.
 */
package com.evmeto.previewimage.module_image_preview.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Full-screen preview of local images: shows one of the given paths, and D-pad left/right step
 * through the others.
 */
public class ImagePreviewActivity extends Activity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_FROM = "from";

    private String[] urls;
    private int position;
    private ImageView imageView;

    /**
     * @param urls     file paths or file:/content: URIs
     * @param position index of the first image shown
     * @param from     where the preview was opened from, kept with the intent
     */
    public static void start(Context context, String[] urls, int position, int from) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // Starting an activity from a context that is not an activity, such as the application or
        // a service, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayExtra(EXTRA_URLS);
        if (urls == null) {
            urls = new String[0];
        }
        // After recreation the saved index wins over the intent's, so a recreated preview stays on
        // the image last shown.
        int start = savedInstanceState != null
                ? savedInstanceState.getInt(EXTRA_POSITION, 0)
                : getIntent().getIntExtra(EXTRA_POSITION, 0);
        // Clamps the index into the list: start 7 with 3 urls gives 2, and start -1 gives 0. With
        // no urls, min gives -1 and max lifts it to 0, which show never indexes because it checks
        // the length first.
        position = Math.max(0, Math.min(start, urls.length - 1));
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        show();
    }

    private void show() {
        imageView.setImageBitmap(urls.length == 0 ? null : decode(urls[position]));
    }

    /** Null when the image can't be read. */
    private Bitmap decode(String url) {
        if (url == null) {
            return null;
        }
        // Only strings with a content: or file: scheme go through the content resolver. Any
        // failure to open or decode is caught, so the view shows nothing. Any other string is read
        // as a plain file path.
        if (url.startsWith("content:") || url.startsWith("file:")) {
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(url))) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key as the intent extra, and onCreate reads it back from the saved
        // state first.
        outState.putInt(EXTRA_POSITION, position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position > 0) {
            position--;
            show();
            return true;
        }
        // With no urls the upper bound is -1, so this branch is never taken. Unhandled keys,
        // including back, fall through to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && position < urls.length - 1) {
            position++;
            show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
