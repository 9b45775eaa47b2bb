/*
 * Runs as a background thread that first applies patches fetched from the local source, then
 * schedules a network fetch two seconds later, resets earlier redirects and applies what the
 * network returned. Each AllPatch has an Android part and a Flutter part, handled one after the
 * other. The Android part is verified, unzipped and loaded through a DexClassLoader whose classes
 * fill static PatchRedirect fields of target classes, and a native-library diff is composed beside
 * it. The Flutter part gets its own verification, unzip, and so and resource composition. Results
 * go to the PatchLoadCallback, and the patchedClassInfo field carries the redirected classes
 * forward to the next withdrawal.
 */
package com.evmeto.lib.huskar.core;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.local.LocalPatchCache;
import com.evmeto.lib.huskar.core.res.FlutterResDiffCompose;
import com.evmeto.lib.huskar.core.so.FlutterSoDiffCompose;
import com.evmeto.lib.huskar.core.so.SoDiffCompose;
import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.lib.utils.DYZipUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends Thread so that start() runs the fetch-and-apply sequence off the caller's thread; the
 * constructor only stores its three collaborators.
 */
public class PatchExecutor extends Thread
{
    public PatchLoadCallback patchLoadCallback;
    public PatchManipulate patchManipulate;
    public Context context;

    /**
     * Same text as the prefix getPatchCacheDirPath uses for dex output directories, though that
     * method writes the literal.
     */
    public static final String HUSKAR_PATCH_CACHE_DIR = "patch_cache";

    public PatchExecutor(Context context, PatchManipulate patchManipulate,
                         PatchLoadCallback patchLoadCallback)
    {
        this.context = context;
        this.patchManipulate = patchManipulate;
        this.patchLoadCallback = patchLoadCallback;
    }

    /**
     * The two parts are handled independently, so a null or failed Android part does not stop the
     * Flutter part. allPatch itself must be non-null; the net path checks this before calling.
     */
    public void applyPatchList(AllPatch allPatch)
    {
        applyAndroidPatch(allPatch.getAndroidPatch());
        applyFlutterPatch(allPatch.getFlutterPatch());
    }

    /**
     * 处理安卓补丁
     */
    private void applyAndroidPatch(AndroidPatch p) {
        if (p == null) {
            patchLoadCallback.logNotify("patches patches is null", "applyAndroidPatch");
            return;
        }

        // A withdrawn patch wipes the stored Android patch through LocalPatchCache and is neither
        // applied nor added to PatchCache.
        if (p.isWithdrawn()) {
            LocalPatchCache.cleanAndroidPatch(context);
            patchLoadCallback.logNotify("patches patches is withdrawn", "applyAndroidPatch");
            return;
        }

        //本地存储里有没成功的，就尝试下
        if (p.isAppliedSuccess()) {
            patchLoadCallback.logNotify("p.isAppliedSuccess() skip ", LocalPatchCache.PATCH_LOCAL_PATH);
            return;
        }

        // Exceptions from patch() are reported and count as failure, so worked stays false and the
        // callback still gets onPatchApplied(false).
        boolean worked = false;
        try {
            worked = patch(context, p);
        } catch (Throwable throwable) {
            patchLoadCallback.exceptionNotify(throwable, "class:PatchExecutor method:applyPatchList applyAndroidPatch");
        }
        if (worked) {
            // The success flag is set on the object only; unlike the Flutter path, nothing here
            // saves it through LocalPatchCache.
            p.setAppliedSuccess(true);
            patchLoadCallback.onPatchApplied(true, p);
        } else {
            patchLoadCallback.onPatchApplied(false, p);
        }

        // Every patch that reaches an attempt, successful or not, goes into the shared static
        // PatchCache.patches list.
        PatchCache.patches.add(p);
        patchLoadCallback.logNotify("patch LocalPath:" + LocalPatchCache.PATCH_LOCAL_PATH + ",apply result " + worked,
                "applyAndroidPatch");
    }

    /**
     * 处理flutter补丁
     */
    private void applyFlutterPatch(FlutterPatch fp) {
        if (fp == null) {
            patchLoadCallback.logNotify("patches patches is null", "applyFlutterPatch");
            return;
        }
        //本地存储里有没成功的，就尝试下
        if (fp.isSuccess()) {
            patchLoadCallback.logNotify("p success skip ", "applyFlutterPatch");
            return;
        }

        // A throw from patchFlutter is reported and treated as failure.
        boolean worked = false;
        try {
            worked = patchFlutter(context, fp);
        } catch (Throwable throwable) {
            patchLoadCallback.exceptionNotify(throwable, "class:PatchExecutor method:applyPatchList applyAndroidPatch");
        }
        // Only success is persisted, with its flag set, through saveFlutterPatch; failures are not
        // saved, and unlike the Android path no onPatchApplied is sent.
        if (worked) {
            fp.setSuccess(true);
            LocalPatchCache.saveFlutterPatch(context, fp);
        }
        patchLoadCallback.logNotify("patch LocalPath:" + LocalPatchCache.PATCH_FLUTTER_LOCAL_PATH +
                ",apply result " + worked, "applyAndroidPatch");
    }

    /**
     * The type is PatchLoader.NET, LOCAL or MOCK and is passed unchanged to the PatchManipulate,
     * which picks the source.
     */
    private AllPatch fetchPatchList(int type) {
        return patchManipulate.fetchPatchList(context, patchLoadCallback, type);
    }

    /**
     * Local patches are applied synchronously on this thread before the network fetch is even
     * scheduled, so cached fixes do not wait for the network.
     */
    @Override
    public void run() {
        try {
            patchLoadCallback.logNotify("PatchExecutor run start", "line 37");
            /**
             * 1 先尝试应用缓存中的补丁
             */
            applyPatchList(fetchPatchList(PatchLoader.LOCAL));
            /**
             * 2 再去拉取后台补丁信息
             */
            loadFromNet();
        } catch (Throwable throwable) {
            // Throwables are reported rather than propagated, so the thread ends quietly.
            patchLoadCallback.exceptionNotify(throwable, "class:PatchExecutor,method:run,line:42");
        }
    }


    /**
     * Returns at once; the Timer's own thread runs the fetch after 2000 ms.
     */
    private void loadFromNet() {
        /**
         * 延迟2s
         */
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    AllPatch netPatch = fetchPatchList(PatchLoader.NET);
                    if (netPatch != null) {
                        // withdrawn() runs first, so classes redirected in the local round get a
                        // do-nothing PatchRedirect before the net patch is applied; a class the
                        // new patch redirects again then receives the new instance. If withdrawn
                        // throws ClassNotFoundException, the net patch is skipped and the catch
                        // below reports it.
                        withdrawn();
                        applyPatchList(netPatch);
                    } else {
                        patchLoadCallback.logNotify("netPatch is null", "line 59");
                    }
                } catch (Throwable throwable) {
                    patchLoadCallback.exceptionNotify(throwable, "loadFromNet");
                } finally {
                    // Cancelling in finally ends the Timer thread after this single run, whether
                    // or not the fetch succeeded.
                    timer.cancel();
                }
            }
        }, 2000);
    }

    /**
     * Returns true only when the archive verifies, unzips, and both the dex step and the so step
     * succeed.
     */
    private boolean patch(Context context, AndroidPatch p) {
        boolean verified = patchManipulate.verifyAndroidPatch(context, p);
        if (!verified) {
            patchLoadCallback.logNotify("verifyPatch failure, patch info:id = " + p.getName() + ",md5 = " + p.getMd5(),
                    "class:PatchExecutor method:patch line:91");
            return false;
        }

        // The archive at PATCH_LOCAL_PATH is extracted into PATCH_LOCAL_DEX_PATH, the same
        // directory patchDex reads class.dex from.
        String unzipResult = LocalPatchCache.PATCH_LOCAL_DEX_PATH;
        try
        {
            DYZipUtil.unzipFolder(LocalPatchCache.PATCH_LOCAL_PATH, unzipResult);
        }
        catch (Throwable throwable)
        {
            patchLoadCallback.exceptionNotify(throwable, "unZipFolder line:151");
            return false;
        }

        // Both steps run even when the dex step fails.
        boolean dexPatchRet = patchDex(p);
        boolean soPatchRet = SoDiffCompose.load(context, patchLoadCallback);

        // Names of the failed steps are collected. For example, a dex failure with a good so step
        // stores ["dex"] as JSON under the doc_type key of the patch's ext map.
        List<String> chatParams = new ArrayList<>();
        if (!dexPatchRet) {
            chatParams.add("dex");
        }

        if (!soPatchRet) {
            chatParams.add("so");
        }

        if (!chatParams.isEmpty()) {
            p.getExt().put("doc_type", JSON.toJSONString(chatParams));
        }

        if (dexPatchRet && soPatchRet) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set by patchDex only after a run with no load failures; withdrawn() walks it to reset those
     * redirects.
     */
    public List<PatchClassInfo> patchedClassInfo;

    private boolean patchDex(AndroidPatch p)
    {
        String dexTempDirPath = LocalPatchCache.PATCH_LOCAL_DEX_PATH;
        String dexPath = dexTempDirPath + File.separator + "class.dex";
        File dexFile = new File(dexPath);
        // An absent class.dex counts as success, so the patch can still pass on the so step alone.
        if (!dexFile.exists())
        {
            patchLoadCallback.logNotify("dex file is not exit", "patchDex line:163");
            return true;
        }

        ClassLoader patchClassLoader = null;
        DexClassLoader patchResultClassLoader = null;
        try {
            // Optimized dex goes to a per-patch app directory whose name joins patch_cache, the
            // name and the md5; for example, name a and md5 b give patch_cacheab, to which getDir
            // adds its app_ prefix.
            File dexOutputDir = getPatchCacheDirPath(context, p.getName() + p.getMd5());
            // The parent is this library's class loader, so patch classes resolve PatchRedirect,
            // PatchInfos and anything visible to that loader.
            patchResultClassLoader = new DexClassLoader(dexPath, dexOutputDir.getAbsolutePath(), null, PatchExecutor.class.getClassLoader());
            patchClassLoader = patchResultClassLoader;
        } catch (Throwable throwable) {
            patchLoadCallback.exceptionNotify(throwable,"class:DexClassLoader line:103");
            throwable.printStackTrace();
        }

        if(patchClassLoader == null) {
            return false;
        } else {
            PatchInfos patchesInfo = null;

            try {
                patchLoadCallback.logNotify("patch patch_info_name:" + p.getPatchesInfoImplClassFullName(),
                        "loadClass start line:115");
                // The entry class named by the patch must implement PatchInfos and have an
                // accessible no-arg constructor; its list pairs each target class with its
                // redirect class.
                Class<?> patchInfoClass = patchClassLoader.loadClass(p.getPatchesInfoImplClassFullName());
                patchesInfo = (PatchInfos)patchInfoClass.newInstance();
            } catch (Throwable throwable) {
                patchLoadCallback.exceptionNotify(throwable, "class:loadClass line:119");
            }

            if (patchesInfo == null)
            {
                patchLoadCallback.logNotify("patchesInfo is null, patch info:id = " + p.getName() +
                        ",md5 = " + p.getMd5(), "class:PatchExecutor method:patch line:123");
                return false;
            }

            List<PatchClassInfo> patchedClassesInfo = patchesInfo.getPatchedClassesInfo();
            // A null or empty list counts as success and leaves patchedClassInfo unchanged.
            if (patchedClassesInfo != null && !patchedClassesInfo.isEmpty())
            {
                // Set when a target or redirect class fails to load. It fails the whole dex step,
                // but the loop still continues with the remaining entries.
                boolean isNotFound = false;

                for(Iterator<PatchClassInfo> iterator = patchedClassesInfo.iterator(); iterator.hasNext(); )
                {
                    PatchClassInfo cpClassInfo = iterator.next();
                    String patchedClasses = cpClassInfo.patchedClassName;
                    String patchClassName = cpClassInfo.patchClassName;
                    if (!TextUtils.isEmpty(patchedClasses) && !TextUtils.isEmpty(patchClassName))
                    {
                        patchLoadCallback.logNotify("current path:" + patchedClasses + " || " + patchClassName,
                                "class:loadClass start:143");

                        try {
                            Class<?> clazz = null;

                            try {
                                // Loading goes through the patch loader, which asks its parent
                                // first, so a target already known to the parent resolves to that
                                // class.
                                clazz = patchClassLoader.loadClass(patchedClasses.trim());
                            } catch (ClassNotFoundException e) {
                                isNotFound = true;
                                continue;
                            }
                            Field[] fields = clazz.getDeclaredFields();
                            int length = fields.length;

                            // 查找本类声明的 PatchRedirect 类型字段
                            Field changeQuickRedirectField = null;
                            // Picks the first declared field whose type's canonical name matches
                            // PatchRedirect; a class without one is logged and skipped without
                            // marking failure.
                            for(int index = 0; index < length; ++index)
                            {
                                Field field = fields[index];
                                if (TextUtils.equals(field.getType().getCanonicalName(), PatchRedirect.class.getCanonicalName()) && TextUtils.equals(field.getDeclaringClass().getCanonicalName(), clazz.getCanonicalName()))
                                {
                                    changeQuickRedirectField = field;
                                    break;
                                }
                            }

                            if (changeQuickRedirectField == null)
                            {
                                patchLoadCallback.logNotify("changeQuickRedirectField  is null, patch info:id = " + p.getName() + ",md5 = " + p.getMd5(),
                                        "class:PatchExecutor method:patch line:161");
                                continue;
                            }

                            try
                            {
                                Class<?> patchClass = patchClassLoader.loadClass(patchClassName);
                                Object patchInstance = patchClass.newInstance();
                                changeQuickRedirectField.setAccessible(true);
                                // set(null, ...) needs a static field, and the redirect then
                                // serves every instance; a non-static field throws here and is
                                // counted as not found.
                                changeQuickRedirectField.set(null, patchInstance);
                                patchLoadCallback.logNotify("changeQuickRedirectField set success " ,"line:170");
                            }
                            catch (Throwable t)
                            {
                                patchLoadCallback.exceptionNotify(t, "loadClass failed! line:172");
                                isNotFound = true;
                            }
                        }
                        catch (Throwable t)
                        {
                            // Other failures for an entry are only reported and do not set
                            // isNotFound, so they do not fail the dex step.
                            patchLoadCallback.exceptionNotify(t, "patch failed! line:175");
                        }
                    }
                    else
                    {
                        // Entries with an empty name on either side are logged and skipped without
                        // failure.
                        patchLoadCallback.logNotify("patchedClasses or patchClassName is empty, patch info:id = " + p.getName() + ",md5 = " + p.getMd5(), "class:PatchExecutor method:patch line:131");
                    }
                }

                patchLoadCallback.logNotify("patch finished", " line:179");
                // patchedClassInfo is replaced only on full success, so after a partial failure
                // withdrawn() still sees the previous list.
                if (isNotFound) {
                    return false;
                } else {
                    patchedClassInfo = patchedClassesInfo;
                    return true;
                }
            } else {
                patchLoadCallback.logNotify("patchedClasses is empty or null", "class:getPatchedClassesInfo line:130");
                return true;
            }
        }
    }
    /**
     * 制作flutter补丁
     */
    private boolean patchFlutter(Context context, FlutterPatch fp) {
        patchLoadCallback.logNotify("开始制作flutter补丁",
                "PatchExecutor");
        // A failed check stops here, before anything is deleted or unzipped.
        boolean verified = patchManipulate.verifyFlutterPatch(context, fp);
        if (!verified) {
            patchLoadCallback.logNotify("verifyPatch failure, patch info:id = " + fp.getFlutterVersion() + ",md5 = " + fp.getMd5(),
                    "class:PatchExecutor method:patch line:91");
            return false;
        }

        // The patch subfolder is deleted before extraction so that files from an earlier attempt
        // cannot mix with this one.
        String unzipResult = LocalPatchCache.PATCH_FLUTTER_LOCAL_APK_PATH + File.separator + "patch";
        try
        {
            DYFileUtils.deleteFile(unzipResult);
            DYZipUtil.unzipFolder(LocalPatchCache.PATCH_FLUTTER_LOCAL_PATH, unzipResult);
        }
        catch (Throwable throwable)
        {
            patchLoadCallback.exceptionNotify(throwable, "unZipFolder patchFlutter");
            return false;
        }

        // Both compose steps always run on the extracted folder, and the result needs both to be
        // true.
        boolean soPatchRet = FlutterSoDiffCompose.load(context, patchLoadCallback, fp, unzipResult);
        boolean flutterPatchRet = FlutterResDiffCompose.composeFlutterRes(context, patchLoadCallback, fp, unzipResult);

        patchLoadCallback.logNotify("flutter补丁制作完成 so = " + soPatchRet + "| res = " + flutterPatchRet,
                "PatchExecutor");
        if (flutterPatchRet && soPatchRet) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Mode 0 is Context.MODE_PRIVATE; getDir already creates the directory, so mkdir is only a
     * fallback.
     */
    public static File getPatchCacheDirPath(Context context, String cacheDir) {
        File cacheFile = context.getDir("patch_cache" + cacheDir, 0);
        if(!cacheFile.exists()) {
            cacheFile.mkdir();
        }

        return cacheFile;
    }

    /**
     * Gives each class from the last successful dex patch a new redirect whose isSupport returns
     * false and whose accessDispatch returns null, so those fields no longer refer to the old
     * patch instances.
     */
    private void withdrawn() throws ClassNotFoundException {
        if (patchedClassInfo != null)
        {
            Iterator<PatchClassInfo> iterator = patchedClassInfo.iterator();

            // The nested loops only drain the iterator once; the return is reached after the last
            // entry.
            while (true)
            {
                while (true)
                {
                    while (iterator.hasNext())
                    {
                        PatchClassInfo patchedClassInfo = iterator.next();
                        // Class.forName uses this class's loader; a missing class throws
                        // ClassNotFoundException out of the method, and the remaining entries are
                        // not reset.
                        Class<?> clazz = Class.forName(patchedClassInfo.patchedClassName);
                        // getFields lists public fields, including inherited ones; the
                        // declaring-class check keeps only a field the class itself declares.
                        Field[] fields = clazz.getFields();
                        int length = fields.length;

                        // 查找本类声明的 PatchRedirect 类型字段
                        Field changeQuickRedirectField = null;
                        for (int index = 0; index < length; ++index)
                        {
                            Field field = fields[index];
                            if (TextUtils.equals(field.getType().
                                    getCanonicalName(), PatchRedirect.class.getCanonicalName()) &&
                                    TextUtils.equals(field.getDeclaringClass().
                                            getCanonicalName(), clazz.getCanonicalName()))
                            {
                                changeQuickRedirectField = field;
                                break;
                            }
                        }

                        if (changeQuickRedirectField != null)
                        {
                            Object value = new PatchRedirect()
                            {
                                @Override
                                public boolean isSupport(String methodName, Object[] paramArrayOfObject)
                                {
                                    return false;
                                }

                                @Override
                                public Object accessDispatch(String methodName,
                                                             Object[] paramArrayOfObject)
                                {
                                    return null;
                                }
                            };

                            // Failures while setting the field are ignored, so one class cannot
                            // stop the others.
                            try
                            {
                                changeQuickRedirectField.setAccessible(true);
                                changeQuickRedirectField.set(null, value);
                            }
                            catch (Throwable throwable)
                            {
                            }
                        }
                    }

                    return;
                }
            }
        }
    }

}
