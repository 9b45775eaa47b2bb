/*
 * Carries out UI requests arriving through the bridge. Each static handler takes a Context, a
 * parameter Map and a DYBridgeCallback. It reads its options from the map, falling back to
 * defaults, then performs one UI action and reports through onResult or onError. The actions are a
 * toast, an image picker, an image preview, an action sheet, the network pages, hiding the
 * keyboard and a text input dialog. Image picking runs from imagePicker through ImagePickerUtil to
 * MDataCallBack. MDataCallBack reads the chosen file through getBase64StringFromFile and answers
 * with a JSON object. Most methods, including the anonymous listeners, first consult PatchProxy
 * with patchRedirect and skip their own body when it reports isSupport.
 */
package com.dalroro.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalroro.sdk.bridge.utils.ImageUtil;
import com.dalroro.sdk.bridge.utils.MapUtils;
import com.dalroro.tribe.actionSheet.CommonActionSheet;
import com.dalroro.tribe.actionSheet.ItemClickListener;
import com.dalroro.tribe.activity.NetWorkHelperActivity;
import com.dalroro.tribe.activity.NetWorkSettingActivity;
import com.dalroro.tribe.dialog.EditDialog;
import com.dalroro.tribe.view.LoadingDialog;
import com.evmeto.bridge.BridgeHandler;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYKeyboardUtils;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.previewimage.module_image_preview.callback.IImageScrollCallBack;
import com.evmeto.previewimage.module_image_preview.views.ImagePreviewActivity;
import com.evmeto.ybimagepicker.image_picker.ImagePickerUtil;
import com.evmeto.ybimagepicker.image_picker.bean.ImageItem;
import com.evmeto.ybimagepicker.image_picker.module.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Bridge协议 - UI类
 */

public class Widget extends BridgeHandler {
    /**
     * Shared by the static handlers and by the anonymous Runnable and listeners declared inside
     * them. Each PatchProxy.proxy call in those bodies passes this field together with its own
     * fixed method number.
     */
    public static PatchRedirect patchRedirect;
    public static final String FRAGMENT_TAG = "bridge_dialog_tag";

    public Widget() {
    }

    public static Map<Context, LoadingDialog> dialogMap = new HashMap<>();

    public static void showLoading(Context context, Map message, DYBridgeCallback callback) {
        // When the proxy result reports isSupport, the handler returns at once. It then neither
        // reads the message nor calls the callback. The same guard opens most of the methods
        // below.
        if (PatchProxy.proxy(new Object[]{context, message, callback}, null, patchRedirect, true, 4012, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }

        String msg = (String) message.get("msg");
        callback.onResult(null);
    }

    public static void hideLoading(Context context, Map message, DYBridgeCallback callback) {
    }


    /**
     * Requires a non-empty "msg" string. Otherwise it reports ERROR_PARAMS_NOT_FOUND, naming the
     * missing key, and shows nothing.
     */
    public static void showToast(Context context, Map message, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, message, callback}, null, patchRedirect, true, 4011, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }

        String text = (String) message.get("msg");
        if (TextUtils.isEmpty(text)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "msg");
            return;
        }
        // Any Number is accepted and converted to float. The value only chooses the toast length:
        // missing or 2 gives LENGTH_SHORT, while 2.5 or 3 gives LENGTH_LONG because only values
        // above 2 are long.
        Float duration = message.get("duration") == null ? null : ((Number) message.get("duration")).floatValue();
        if (duration == null) {
            duration = 2f;
        }
        // Maps the numeric position onto a Gravity value. Missing or 1 becomes CENTER and 0
        // becomes TOP. Every other number, such as 2 or -1, becomes BOTTOM.
        Integer position = (Integer) message.get("position");
        if (position == null) {
            position = Gravity.CENTER;
        } else if (position == 0) {
            position = Gravity.TOP;
        } else if (position == 1) {
            position = Gravity.CENTER;
        } else {
            position = Gravity.BOTTOM;
        }

        ToastUtils.showToast(text, duration > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, position);
        callback.onResult(null);
    }


    /**
     * Adapts the picker's result list into a single bridge reply. Only the first ImageItem is
     * reported, even when several were picked.
     */
    public static class MDataCallBack implements ImagePickerUtil.DataCallBack {

        public static PatchRedirect patchRedirect;
        public DYBridgeCallback callback;

        public MDataCallBack(DYBridgeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onImagesPicked(ArrayList<ImageItem> images) {
            if (PatchProxy.proxy(new Object[]{images}, this, patchRedirect, false, 3895, new Class[]{ArrayList.class}, Void.TYPE).isSupport) {
                return;
            }

            // A null or empty list reports "invalid picture" rather than an empty result.
            if (images != null && images.size() > 0) {
                ImageItem imageItem = images.get(0);
                // Existence is checked on path. The data, the uri and any measured size all come
                // from tempPath when it is non-empty, falling back to path otherwise.
                if (new File(imageItem.path).exists()) {
                    JSONObject jsonObject = new JSONObject();
                    // The "data" value can be null when the file cannot be opened or decoded; see
                    // getBase64StringFromFile.
                    jsonObject.put("data", getBase64StringFromFile(TextUtils.isEmpty(imageItem.tempPath) ? imageItem.path : imageItem.tempPath));
                    jsonObject.put("path", Uri.fromFile(new File(TextUtils.isEmpty(imageItem.tempPath) ? imageItem.path : imageItem.tempPath)).toString());
                    jsonObject.put("size", imageItem.size);
                    // The item's own dimensions are used only when both are non-zero. Otherwise
                    // the file is measured by ImageUtil.getImageSize, with index 0 taken as width
                    // and index 1 as height.
                    if(imageItem.width!=0&&imageItem.height!=0) {
                        jsonObject.put("width", imageItem.width);
                        jsonObject.put("height", imageItem.height);
                    }else{
                        int[] sizes=ImageUtil.getImageSize(Uri.fromFile(new File(TextUtils.isEmpty(imageItem.tempPath) ? imageItem.path : imageItem.tempPath)));
                        jsonObject.put("width",sizes[0]);
                        jsonObject.put("height",sizes[1]);
                    }
                    callback.onResult(jsonObject);
                } else {
                    callback.onError(DYBridgeCallback.ERROR_ACTIVE_INTERVAL, "invalid path");
                }
            } else {
                callback.onError(DYBridgeCallback.ERROR_ACTIVE_INTERVAL, "invalid picture");
            }
        }

    }


    /**
     * Reads six optional keys, each turned into a String with String.valueOf so either numbers or
     * strings are accepted. The defaults are cropAspect "0", maxScale "3", compressRatio "0.8",
     * type "0", compressWidth "1080" and needSticker "0". The strings are parsed back to numbers
     * only inside the Runnable.
     */
    public static void imagePicker(Context context, Map message, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, message, callback}, null, patchRedirect, true, 4014, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String cropAspect = "0";
        if (message.containsKey("cropAspect")) {
            cropAspect = String.valueOf(message.get("cropAspect"));
        }
        String maxScale = "3";
        if (message.containsKey("maxScale")) {
            maxScale = String.valueOf(message.get("maxScale"));
        }

        String compressRatio = "0.8";
        if (message.containsKey("compressRatio")) {
            compressRatio = String.valueOf(message.get("compressRatio"));
        }

        String type = "0";
        if (message.containsKey("type")) {
            type = String.valueOf(message.get("type"));
        }

        String compressWidth = "1080";
        if (message.containsKey("compressWidth")) {
            compressWidth = String.valueOf(message.get("compressWidth"));
        }

        String stickerStr = "0";
        if (message.containsKey("needSticker")) {
            stickerStr = String.valueOf(message.get("needSticker"));
        }
        // True only when the value's string form is exactly "1". For example, 1 gives "1" and is
        // true, while 1.0 gives "1.0" and true gives "true", both false.
        boolean needSticker = TextUtils.equals("1", stickerStr);

        // Effectively final copies let the anonymous Runnable capture the values. The context must
        // be an Activity, because it is cast to one to post the picker onto the UI thread.
        String finalCropAspect = cropAspect;
        String finalMaxScale = maxScale;
        String finalCompressRatio = compressRatio;
        String finalType = type;
        String finalCompressWidth = compressWidth;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3915, new Class[0], Void.TYPE).isSupport) {
                    return;
                }

                // Type "0" picks from the album and "1" takes a photo; only the camera path
                // receives needSticker. Type "2" lets the user choose album or camera. Any other
                // type reports "invalid type" from the UI thread. Each branch wraps the bridge
                // callback in a new MDataCallBack.
                if (TextUtils.equals("0", finalType)) {
                    ImagePickerUtil.pickFromAlbum(context,
                            DYNumberUtils.parseFloat(finalCropAspect),
                            DYNumberUtils.parseFloat(finalMaxScale),
                            DYNumberUtils.parseFloat(finalCompressRatio),
                            DYNumberUtils.parseInt(finalCompressWidth),
                            new MDataCallBack(callback));
                } else if (TextUtils.equals("1", finalType)) {
                    ImagePickerUtil.takePhoto(context
                            , DYNumberUtils.parseFloat(finalCropAspect)
                            , DYNumberUtils.parseFloat(finalMaxScale)
                            , DYNumberUtils.parseFloat(finalCompressRatio)
                            , DYNumberUtils.parseInt(finalCompressWidth)
                            , needSticker
                            , new MDataCallBack(callback));
                } else if (TextUtils.equals("2", finalType)) {
                    ImagePickerUtil.pickFromAlbumOrCamera(context,
                            DYNumberUtils.parseFloat(finalCropAspect),
                            DYNumberUtils.parseFloat(finalMaxScale),
                            DYNumberUtils.parseFloat(finalCompressRatio),
                            DYNumberUtils.parseInt(finalCompressWidth),
                            new MDataCallBack(callback));
                } else {
                    callback.onError(DYBridgeCallback.ERROR_ACTIVE_INTERVAL, "invalid type");
                }
            }
        });
    }

    /**
     * Requires a "urlArray" list. Each element is converted with String.valueOf, so non-string
     * entries are passed on as their string form.
     */
    public static void imageBrowser(Context context, Map message, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, message, callback}, null, patchRedirect, true, 4013, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }

            List urlArray = (List) message.get("urlArray");
            if (urlArray == null) {
                callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "urlArray");
                return;
            }
            // A missing "currentIndex" becomes the string "null" here. It is then parsed with a
            // fallback of 0.
            String currentIndexStr = String.valueOf(message.get("currentIndex"));
            String[] urls = new String[urlArray.size()];
            for (int i = 0; i < urlArray.size(); i++) {
                urls[i] = String.valueOf(urlArray.get(i));
            }
            ImagePreviewActivity.start(context, urls, DYNumberUtils.parseInt(currentIndexStr, 0), 0);
            // Success is reported right after the preview is started, not when it closes.
            callback.onResult(null);

    }

    /**
     * Shows one sheet row per entry in "actions", with an optional "title". A missing or empty
     * list reports ERROR_PARAMS_NOT_FOUND instead.
     */
    public static void showActionSheet(Context context, Map message, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, message, callback}, null, patchRedirect, true, 4016, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }

        List<String> actions = (List) message.get("actions");
        if (actions != null && !actions.isEmpty()) {
            String title = (String) message.get("title");
            CommonActionSheet actionSheet = new CommonActionSheet(context);
            if (!TextUtils.isEmpty(title)) {
                actionSheet.setTitle(title);
            }
            for (int i = 0; i < actions.size(); i++) {
                String action = actions.get(i);
                // A per-iteration final copy gives each listener its own position. Tapping the
                // third row, for example, reports index 2 with that row's text.
                final int index = i;
                actionSheet.addItem(action, new ItemClickListener() {
                    @Override
                    public void onClick() {
                        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3960, new Class[0], Void.TYPE).isSupport) {
                            return;
                        }

                        Map<String, Object> map = new HashMap<>();
                        map.put("action", action);
                        map.put("index", index);
                        callback.onResult(new JSONObject(map));
                    }
                });
            }
            // Dismissal reports index -1 with a fixed action text. Callers can tell it apart from
            // a row choice, since row indexes start at 0.
            actionSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (PatchProxy.proxy(new Object[]{dialogInterface}, this, patchRedirect, false, 4113, new Class[]{DialogInterface.class}, Void.TYPE).isSupport) {
                        return;
                    }

                    Map<String, Object> map = new HashMap<>();
                    map.put("action", "取消");
                    map.put("index", -1);
                    callback.onResult(new JSONObject(map));
                }
            });
            actionSheet.show();
        } else {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "actions is null");
        }
    }

    /**
     * 显示网络助手页面
     */
    public static void showNetworkHelper(Context context, Map message, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, message, callback}, null, patchRedirect, true, 4017, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }

        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK on Android. Success is reported as soon as the start is
        // requested.
        Intent intent = new Intent(context, NetWorkHelperActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        callback.onResult(null);
    }

    /**
     * 显示网络诊断页面
     */
    public static void showNetworkDiagnose(Context context, Map message, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, message, callback}, null, patchRedirect, true, 4018, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }

        // Same launch rule as showNetworkHelper, but it opens the network settings activity
        // instead.
        Intent intent = new Intent(context, NetWorkSettingActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        callback.onResult(null);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, Map arg, DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, arg, callback}, null, patchRedirect, true, 4019, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }

        // Reports success right after asking DYKeyboardUtils to hide the soft input, without
        // checking whether a keyboard was shown.
        DYKeyboardUtils.hideSoftInput(context);
        callback.onResult(null);
    }


    /**
     * Returns the file's bytes as single-line Base64 (NO_WRAP). It returns null when the file
     * cannot be opened or, on the decode path, cannot be decoded as a bitmap. A PatchProxy result
     * that reports isSupport replaces the whole computation.
     */
    public static String getBase64StringFromFile(String filePath) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{filePath}, null, patchRedirect, true, 4015, new Class[]{String.class}, String.class);
        if (patchProxyResult.isSupport) {
            return (String) patchProxyResult.result;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // GIFs, and any file when the picker reports it cannot compress, are copied byte for byte.
        // Every other file is decoded and re-encoded as JPEG. Re-encoding a GIF through Bitmap
        // would turn it into a single still JPEG frame.
        if (filePath.toLowerCase().endsWith(".gif") || !ImagePicker.getInstance().canCompress()) {
            InputStream is = null;
            try {
                is = new FileInputStream(new File(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            // Copies in 8192-byte chunks until read returns -1. An IOException ends the copy, and
            // whatever bytes were already written still get encoded below.
            byte[] buffer = new byte[8192];
            int count = 0;
            try {
                while ((count = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, count);
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                return null;
            }

            // Quality 100 gives the largest JPEG output. The bitmap is recycled right after, since
            // only the compressed bytes are needed from here on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bitmap.recycle();
        }
        // The bytes are taken before the stream is closed. An exception while closing or encoding
        // leaves the result null.
        byte[] bytes = baos.toByteArray();
        String base64String = null;
        try {
            baos.flush();
            baos.close();
            base64String = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64String;
    }

    public static Map<String, IImageScrollCallBack> mListenerMap = new HashMap<>();

    /**
     * 弹出输入法
     */
    public static void showInputAlert(Context context, Map arg, final DYBridgeCallback callback) {
        // Builds an input dialog from optional map entries read with MapUtils.getString. The
        // placeholder is used as the hint and initialText as the starting content. maxLength is
        // parsed with a fallback of 0.
        if (PatchProxy.proxy(new Object[]{context, arg, callback}, null, patchRedirect, true, 4020, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }

        EditDialog editDialog = new EditDialog(context);
        editDialog.setConfirmText(MapUtils.getString("confirmText", arg));
        editDialog.setCancelText(MapUtils.getString("cancelText", arg));
        editDialog.setHint(MapUtils.getString("placeholder", arg));
        editDialog.setContent(MapUtils.getString("initialText", arg));
        editDialog.setMaxLength(DYNumberUtils.parseInt(MapUtils.getString("maxLength", arg), 0));
        editDialog.setEventCallBack(new EditDialog.EventCallBack() {
            @Override
            public void positiveEvent(@Nullable String content) {
                if (PatchProxy.proxy(new Object[]{content}, this, patchRedirect, false, 4053, new Class[]{String.class}, Void.TYPE).isSupport) {
                    return;
                }

                // Confirming replies with a JSON object whose "content" holds the entered text,
                // which may be null.
                JSONObject data = new JSONObject();
                data.put("content", content);
                callback.onResult(data);
            }

            @Override
            public void negativeEvent() {
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4054, new Class[0], Void.TYPE).isSupport) {
                    return;
                }

                // Cancelling is reported as ERROR_UNKNOWN with an empty message, not as a result.
                callback.onError(ERROR_UNKNOWN, "");
            }
        });
        // Turned off so the dialog is meant to close only through its confirm and cancel actions,
        // each of which answers the callback.
        editDialog.setCancelable(false);
        editDialog.show();
    }
}
