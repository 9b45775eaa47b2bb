package com.evmeto.ybimagepicker.image_picker;

import android.content.Context;
import android.content.Intent;

import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;
import com.evmeto.ybimagepicker.image_picker.ui.ImageGridActivity;

import java.util.ArrayList;

/**
 * Starts the image picker for one image and hands the result to a DataCallBack on the main
 * thread (an empty list when the user backs out or nothing could be read).
 * <ul>
 * <li>cropAspect: width / height of the crop, taken from the middle of the picture; 0 keeps the
 * whole picture.</li>
 * <li>maxScale: the most a user may zoom in while cropping by hand; the crop here is made
 * without zooming, so it is only passed along.</li>
 * <li>compressRatio: JPEG quality 0..1 of the copy handed on; 1 or more writes no new copy unless
 * cropping or scaling.</li>
 * <li>compressWidth: the widest the copy handed on may be, in pixels; 0 or less for no limit.</li>
 * </ul>
 */
public class ImagePickerUtil {

    /** Told the images picked. */
    public interface DataCallBack {
        void onImagesPicked(ArrayList<ImageItem> images);
    }

    private static DataCallBack pendingCallBack;

    /** Picks an image from the device's pictures (MediaStore). */
    public static void pickFromAlbum(Context context, float cropAspect, float maxScale, float compressRatio,
                                     int compressWidth, DataCallBack callBack) {
        start(context, ImageGridActivity.MODE_ALBUM, cropAspect, maxScale, compressRatio, compressWidth, false, callBack);
    }

    /**
     * Takes a picture with the camera app. Stickers can't be added here: needSticker is kept with
     * the request only.
     */
    public static void takePhoto(Context context, float cropAspect, float maxScale, float compressRatio,
                                 int compressWidth, boolean needSticker, DataCallBack callBack) {
        start(context, ImageGridActivity.MODE_CAMERA, cropAspect, maxScale, compressRatio, compressWidth, needSticker, callBack);
    }

    /** Picks an image from the device's pictures, with a first cell that takes a picture instead. */
    public static void pickFromAlbumOrCamera(Context context, float cropAspect, float maxScale, float compressRatio,
                                             int compressWidth, DataCallBack callBack) {
        start(context, ImageGridActivity.MODE_ALBUM_CAMERA, cropAspect, maxScale, compressRatio, compressWidth, false, callBack);
    }

    private static void start(Context context, int mode, float cropAspect, float maxScale, float compressRatio,
                              int compressWidth, boolean needSticker, DataCallBack callBack) {
        pendingCallBack = callBack;
        ImagePicker.getInstance().setCompress(compressRatio > 0 && compressRatio < 1);
        ImagePicker.getInstance().setCompressScale(Math.max(1, Math.min(100, Math.round(compressRatio * 100))));
        Intent intent = new Intent(context, ImageGridActivity.class)
                .putExtra(ImageGridActivity.EXTRA_MODE, mode)
                .putExtra(ImageGridActivity.EXTRA_CROP_ASPECT, cropAspect)
                .putExtra(ImageGridActivity.EXTRA_MAX_SCALE, maxScale)
                .putExtra(ImageGridActivity.EXTRA_COMPRESS_RATIO, compressRatio)
                .putExtra(ImageGridActivity.EXTRA_COMPRESS_WIDTH, compressWidth)
                .putExtra(ImageGridActivity.EXTRA_NEED_STICKER, needSticker);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Hands images to the callback of the last request, once; called on the main thread. */
    public static void deliver(ArrayList<ImageItem> images) {
        DataCallBack callBack = pendingCallBack;
        pendingCallBack = null;
        if (callBack != null) {
            callBack.onImagesPicked(images);
        }
    }
}
