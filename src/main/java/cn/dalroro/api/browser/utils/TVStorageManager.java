/*
 * Lists the device's storage volumes and tests whether a file sits under one of them.
 * getStorageList asks the system StorageManager for its volumes by reflection and turns each into
 * a StorageBean of path and label. isInside builds its roots from the caller's folders, the
 * external storage directory and that same list, then compares canonical paths. Neither method
 * throws a checked exception: failures are printed and give a shorter list or false.
 */
package cn.dalroro.api.browser.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import cn.dalroro.api.browser.bean.StorageBean;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.orhanobut.logger.MasterLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TVStorageManager {
    public static PatchRedirect patchRedirect;

    /**
     * 通过反射获取各存储卷的路径和名称
     */
    public static List<StorageBean> getStorageList(Context context) {
        // When the PatchProxy call reports isSupport, its result is returned as the list and none
        // of the lookup below runs.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 1920, new Class[]{Context.class}, List.class);
        if (proxyResult.isSupport) {
            return (List<StorageBean>) proxyResult.result;
        }
        ArrayList<StorageBean> list = new ArrayList<>();
        StorageManager mStorageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);

        Object[] arrayOfObject = null;
        try {
            Class<?> volumeInfoClazz = StorageManager.class;
            // getVolumeList is looked up by name at run time; if it is missing or its call fails,
            // the catch below leaves the list empty.
            Method getVolumeList = volumeInfoClazz.getMethod("getVolumeList");
            arrayOfObject = (Object[]) getVolumeList.invoke(mStorageManager);
            if (arrayOfObject != null) {
                for (int i = 0; i < arrayOfObject.length; i++) {
                    Object storageVolumeElement = arrayOfObject[i];
                    // Path and label come from each volume's own getPath and getUserLabel; if one
                    // volume fails, volumes already added stay in the list and later ones are
                    // skipped.
                    String path = (String) storageVolumeElement.getClass()
                            .getMethod("getPath").invoke(storageVolumeElement);
                    String desc = (String) storageVolumeElement.getClass()
                            .getMethod("getUserLabel").invoke(storageVolumeElement);
                    MasterLog.d("TVStorageManager", "add storage name = "+ desc +", path = " + path);
                    // A null or empty label is replaced, so every returned bean carries a
                    // non-empty name.
                    if (TextUtils.isEmpty(desc)) {
                        desc = "内部存储";
                    }
                    list.add(new StorageBean(path, desc));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        list.trimToSize();
        return list;
    }

    /**
     * Whether the file lies inside the external storage, another storage volume or one of the other
     * folders given, read by their canonical paths, so that no ".." or link leads out of them.
     */
    public static boolean isInside(Context context, File file, File... folders) {
        List<File> roots = new ArrayList<>(Arrays.asList(folders));
        roots.add(Environment.getExternalStorageDirectory());
        for (StorageBean volume : getStorageList(context)) {
            roots.add(new File(volume.getPath()));
        }
        try {
            String path = file.getCanonicalPath();
            for (File root : roots) {
                // The separator is appended so a root matches only its children: with root
                // /mnt/usb, /mnt/usb/a passes, while /mnt/usb2/a and /mnt/usb itself both fail.
                if (path.startsWith(root.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // A path that cannot be made canonical falls through to false.
            e.printStackTrace();
        }
        return false;
    }
}
