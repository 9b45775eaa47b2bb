/*
 * Runs the picker page that ImagePickerUtil starts. onCreate reads the mode, crop aspect and width
 * limit from the intent, then either opens the camera at once or builds a grid that a background
 * MediaStore query fills. A grid tap or a camera result goes through pick, which runs process on a
 * worker thread to decode, crop from the middle, scale and write a JPEG, then returns to the main
 * thread. The ways out go through finishWith or onDestroy, which share the delivered flag so
 * ImagePickerUtil.deliver is called at most once per page. The JPEG quality comes from the
 * ImagePicker singleton, set before launch.
 */
package com.evmeto.ybimagepicker.image_picker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evmeto.tribe.lib.util.R;
import com.evmeto.ybimagepicker.image_picker.ImagePickerUtil;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker page: a grid of the device's pictures from MediaStore (newest first), optionally led
 * by a "拍照" cell, or straight to the camera app. The chosen picture is cropped from its middle to
 * the requested aspect, scaled down to the requested width and written as a JPEG copy in the cache
 * folder; ImagePickerUtil hands it on. Leaving the page hands on an empty list.
 */
public class ImageGridActivity extends Activity {

    /**
     * Keys written by ImagePickerUtil.start; onCreate reads the mode, crop aspect and compress
     * width, while the compress ratio reaches this page as the ImagePicker settings.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_CROP_ASPECT = "cropAspect";
    public static final String EXTRA_MAX_SCALE = "maxScale";
    public static final String EXTRA_COMPRESS_RATIO = "compressRatio";
    public static final String EXTRA_COMPRESS_WIDTH = "compressWidth";
    public static final String EXTRA_NEED_STICKER = "needSticker";

    /**
     * Values of EXTRA_MODE; an intent without it falls back to MODE_ALBUM. Only MODE_ALBUM_CAMERA
     * adds the leading camera cell, and only MODE_CAMERA skips the grid.
     */
    public static final int MODE_ALBUM = 0;
    public static final int MODE_CAMERA = 1;
    public static final int MODE_ALBUM_CAMERA = 2;

    /**
     * Request code that lets onActivityResult tell the camera app's result apart from any other.
     */
    private static final int REQUEST_CAMERA = 1001;
    /**
     * Used as the grid's column width, as every cell's height in pixels, and as the smallest side
     * thumbnail decodes to.
     */
    private static final int THUMB_SIZE = 160;

    private int mode;
    private float cropAspect;
    private int compressWidth;
    /**
     * Replaced only on the main thread once loading ends; grid positions map onto it shifted by
     * one when the camera cell leads.
     */
    private final List<String> paths = new ArrayList<>();
    private GridAdapter adapter;
    private TextView emptyText;
    /**
     * Where the camera app was told to write; saved and restored with the instance state so
     * onActivityResult still finds it after recreation.
     */
    private File cameraFile;
    /**
     * Set once the result has gone to ImagePickerUtil, so finishWith and onDestroy never deliver
     * twice.
     */
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mode = intent.getIntExtra(EXTRA_MODE, MODE_ALBUM);
        // 0 or less means no crop; process then keeps the whole picture.
        cropAspect = intent.getFloatExtra(EXTRA_CROP_ASPECT, 0);
        compressWidth = intent.getIntExtra(EXTRA_COMPRESS_WIDTH, 0);
        setTitle(R.string.image_picker_title);
        // Restores the camera target when the page was recreated while the camera app was in
        // front; without it the shot would be treated as nothing taken.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        if (mode == MODE_CAMERA) {
            // The camera opens only on a fresh start, because after recreation the earlier camera
            // request is still pending and its result arrives in onActivityResult.
            if (savedInstanceState == null) {
                openCamera();
            }
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(THUMB_SIZE);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // The thumbnails fill their cells, so the remote's selection is the focus frame drawn over them.
        grid.setSelector(R.drawable.stroke_focus_radius_8);
        grid.setDrawSelectorOnTop(true);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell, position 0 opens the camera and position 3 picks paths[2];
                // without it, position 3 picks paths[3].
                if (hasCameraCell() && position == 0) {
                    openCamera();
                } else {
                    pick(paths.get(position - (hasCameraCell() ? 1 : 0)));
                }
            }
        });
        emptyText = new TextView(this);
        emptyText.setText(R.string.image_picker_empty);
        emptyText.setTextColor(Color.WHITE);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(View.GONE);
        root.addView(grid);
        // The empty text fills the page on top of the grid and stays hidden until loading shows
        // there is nothing to pick.
        root.addView(emptyText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // Started after setContentView because the load's callback touches adapter and emptyText.
        loadImages();
    }

    private boolean hasCameraCell() {
        return mode == MODE_ALBUM_CAMERA;
    }

    /** Reads the paths of the device's pictures off the main thread. */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> found = new ArrayList<>();
                String[] projection = {MediaStore.Images.Media.DATA};
                // Asks for the file path of every image with a size above zero, newest added
                // first; try-with-resources closes the cursor, and a null cursor just ends the
                // loop.
                try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, MediaStore.Images.Media.SIZE + ">0", null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Skips rows whose file is gone or is not a plain file, so pick and
                        // thumbnail only get existing paths.
                        if (path != null && new File(path).isFile()) {
                            found.add(path);
                        }
                    }
                } catch (RuntimeException e) {
                    // No permission to read pictures or no media provider: the grid stays empty.
                }
                // The list is swapped in on the main thread, since the adapter's data and the
                // views may only change there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        paths.clear();
                        paths.addAll(found);
                        adapter.notifyDataSetChanged();
                        // The empty text shows only when nothing was found and there is no camera
                        // cell to tap instead.
                        emptyText.setVisibility(paths.isEmpty() && !hasCameraCell() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }, "image-picker-query").start();
    }

    /** The folder of the pictures taken and the copies handed on. */
    public static File folder(Context context) {
        // Cache subfolder holding both the camera shots and the JPEG copies; openCamera and
        // process create it when needed.
        return new File(context.getCacheDir(), "image_picker");
    }

    private void openCamera() {
        File dir = folder(this);
        dir.mkdirs();
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        try {
            // FileProvider turns the file into a content URI the camera app may write to, under
            // the authority "<package>.provider"; getUriForFile throws IllegalArgumentException
            // when that provider does not cover the path, which the catch below handles.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            // No camera app: the camera-only picker ends with nothing picked.
            if (mode == MODE_CAMERA) {
                // Only camera mode ends here; with the grid open the user can still pick from it.
                finishWith(new ArrayList<ImageItem>());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // The shot counts only when the camera app reports OK and the file got bytes; File.length
        // is 0 for a missing file, so a cancelled shot fails this check.
        if (resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
            pick(cameraFile.getPath());
        } else if (mode == MODE_CAMERA) {
            // A cancelled shot in album-camera mode returns to the grid; in camera mode there is
            // nothing else to show, so the page ends empty.
            finishWith(new ArrayList<ImageItem>());
        }
    }

    /** Makes the copy off the main thread and ends the page with it. */
    private void pick(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ImageItem> result = new ArrayList<>();
                // A null from process leaves the list empty, so the caller is still answered, with
                // nothing picked.
                ImageItem item = process(path);
                if (item != null) {
                    result.add(item);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWith(result);
                    }
                });
            }
        }, "image-picker-crop").start();
    }

    /** Null when the picture can't be read or the copy can't be written. */
    private ImageItem process(String path) {
        File source = new File(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size; an unreadable file leaves outWidth and outHeight at -1, which the
        // check below turns into null.
        BitmapFactory.decodeFile(path, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int cropWidth = width;
        int cropHeight = height;
        // For a 4000x3000 picture and aspect 1, 4000/3000 > 1 so cropWidth becomes round(3000 * 1)
        // = 3000; for aspect 2, 1.33 < 2 so cropHeight becomes round(4000 / 2) = 2000. One full
        // side is always kept.
        if (cropAspect > 0) {
            if ((float) width / height > cropAspect) {
                cropWidth = Math.max(1, Math.round(height * cropAspect));
            } else {
                cropHeight = Math.max(1, Math.round(width / cropAspect));
            }
        }
        // Shrinks the crop to the width limit: cropWidth 3000 with compressWidth 1080 gives scale
        // 0.36. It stays 1 with no limit or a narrower crop, so pictures are never enlarged.
        float scale = compressWidth > 0 && cropWidth > compressWidth ? (float) compressWidth / cropWidth : 1f;
        ImageItem item = new ImageItem();
        item.path = path;
        boolean gif = path.toLowerCase().endsWith(".gif");
        // GIFs, and pictures needing no crop, scaling or compression, are handed on as the
        // original: tempPath stays null and size and dimensions are the original's.
        if (gif || (cropAspect <= 0 && scale >= 1f && !ImagePicker.getInstance().canCompress())) {
            item.size = source.length();
            item.width = width;
            item.height = height;
            return item;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles inSampleSize while the decode would still be at least twice the needed width:
        // with scale 0.36, 0.72 ≤ 1 gives 2, then 1.44 > 1 stops, so 4000x3000 decodes at
        // 2000x1500, still no smaller than the output.
        while (cropWidth * scale * options.inSampleSize * 2 <= cropWidth) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // Maps original pixels to decoded pixels using the width actually decoded: 2000 / 4000 =
        // 0.5.
        float sampled = (float) decoded.getWidth() / width;
        // The crop is centred in original pixels, then mapped: (4000 - 3000) / 2 * 0.5 gives left
        // 250.
        int left = Math.round((width - cropWidth) / 2f * sampled);
        int top = Math.round((height - cropHeight) / 2f * sampled);
        // Clamped so left + w and top + h stay inside the decoded bitmap when rounding overshoots,
        // and kept at least 1 so createBitmap accepts them.
        int w = Math.max(1, Math.min(decoded.getWidth() - left, Math.round(cropWidth * sampled)));
        int h = Math.max(1, Math.min(decoded.getHeight() - top, Math.round(cropHeight * sampled)));
        Bitmap cropped = Bitmap.createBitmap(decoded, left, top, w, h);
        // The output size comes from the crop in original pixels: 3000 * 0.36 = 1080 on each side
        // for aspect 1; the scaled copy is skipped when the crop already has that size.
        int outWidth = Math.max(1, Math.round(cropWidth * scale));
        int outHeight = Math.max(1, Math.round(cropHeight * scale));
        Bitmap out = cropped.getWidth() == outWidth && cropped.getHeight() == outHeight
                ? cropped : Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);
        File dir = folder(this);
        dir.mkdirs();
        File copy = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
        // The ImagePicker quality applies only when compression is on, that is, for a ratio
        // strictly between 0 and 1; otherwise the copy is written at 100.
        int quality = ImagePicker.getInstance().canCompress() ? ImagePicker.getInstance().getCompressScale() : 100;
        try (FileOutputStream stream = new FileOutputStream(copy)) {
            // A failed encode or any write error gives null, so the pick ends with an empty list.
            if (!out.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        // These fields describe the copy handed on, not the original, which stays in path.
        item.tempPath = copy.getPath();
        item.size = copy.length();
        item.width = out.getWidth();
        item.height = out.getHeight();
        return item;
    }

    private void finishWith(ArrayList<ImageItem> images) {
        // Only the first call delivers; any later call just closes the page.
        if (!delivered) {
            delivered = true;
            ImagePickerUtil.deliver(images);
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            // Read back under the same key in onCreate.
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the page with an empty list in every mode.
        finishWith(new ArrayList<ImageItem>());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers a page closed without going through finishWith; isFinishing is false when the
        // system destroys the page to recreate it, so no empty result goes out then.
        if (!delivered && isFinishing()) {
            delivered = true;
            ImagePickerUtil.deliver(new ArrayList<ImageItem>());
        }
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell per path, plus the camera cell when it leads.
            return paths.size() + (hasCameraCell() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Items are just their positions; the click listener maps a position to paths itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell spans its column and is THUMB_SIZE tall.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, THUMB_SIZE);
            if (hasCameraCell() && position == 0) {
                TextView camera = new TextView(ImageGridActivity.this);
                camera.setText(R.string.image_picker_camera);
                camera.setTextColor(Color.WHITE);
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(Color.DKGRAY);
                camera.setLayoutParams(params);
                return camera;
            }
            // A recycled view is reused only when it is an ImageView, since the camera cell is a
            // TextView.
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(thumbnail(paths.get(position - (hasCameraCell() ? 1 : 0))));
            return image;
        }

        private Bitmap thumbnail(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while both halved sides stay at least THUMB_SIZE: 4000x3000
            // reaches 16 (250x187), since 32 would give a width of 125. An unreadable file keeps
            // sides of -1, so the loop never runs, the decode returns null and the cell shows no
            // picture.
            while (options.outWidth / (options.inSampleSize * 2) >= THUMB_SIZE
                    && options.outHeight / (options.inSampleSize * 2) >= THUMB_SIZE) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeFile(path, options);
        }
    }
}
