/*
 * Shows toasts whose view is inflated from a custom layout, placed at the bottom centre with a
 * 70-pixel vertical offset. The static toast field holds the most recent toast: showToast cancels
 * it before replacing it, and cancelToast cancels whatever it holds. setToastGravity writes
 * gravity and offsets straight into the toast's internal TN object through reflection, but only
 * when getGravity does not already report bottom with horizontal centring. Each method defers to
 * PatchProxy first and returns early when the proxy handles the call.
 */
package cn.dalroro.tv.util;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalroro.stellarPlayer.tv.R;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

public class TVToastUtils {
    public static PatchRedirect patchRedirect;
    public static final int LENGTH_LONG = 1;
    public static final int LENGTH_SHORT = 0;
    /**
     * The field is overwritten by each showToast call and is never reset to null, so cancelToast
     * may cancel a toast that has already finished.
     */
    public static Toast toast;

    /**
     * The annotation has source retention and no members, so it only marks the duration parameter
     * and does not restrict its values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }

    public static void cancelToast() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 2373, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        Toast current = toast;
        if (current != null) {
            current.cancel();
        }
    }

    // moves a toast not anchored at bottom|center to the bottom through the hidden TN fields
    public static void setToastGravity(Toast target) {
        if (PatchProxy.proxy(new Object[]{target}, null, patchRedirect, true, 2374, new Class[]{Toast.class}, Void.TYPE).isSupport || target == null) {
            return;
        }
        // Because showToast calls setGravity with this exact value beforehand, the reflective
        // block normally runs only for toasts configured elsewhere.
        if (target.getGravity() != (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
            try {
                // Any reflection failure is caught and printed; a failure partway through leaves
                // the fields already written in place.
                Field declaredField = target.getClass().getDeclaredField("mTN");
                declaredField.setAccessible(true);
                // The declared type of mTN is loaded by name, giving the class whose mGravity, mX
                // and mY fields are written.
                Class<?> cls = Class.forName(declaredField.getType().getName());
                Field declaredField2 = cls.getDeclaredField("mGravity");
                declaredField2.setAccessible(true);
                // With x 0 and y 70 this matches the setGravity call in showToast.
                declaredField2.set(declaredField.get(target), Gravity.BOTTOM);
                Field declaredField3 = cls.getDeclaredField("mX");
                declaredField3.setAccessible(true);
                declaredField3.set(declaredField.get(target), 0);
                Field declaredField4 = cls.getDeclaredField("mY");
                declaredField4.setAccessible(true);
                declaredField4.set(declaredField.get(target), 70);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint({"InflateParams"})
    public static void showShortToast(String str) {
        if (PatchProxy.proxy(new Object[]{str}, null, patchRedirect, true, 2371, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        showToast(str, LENGTH_SHORT);
    }

    public static void showToast(String str, @Duration int duration) {
        if (PatchProxy.proxy(new Object[]{str, new Integer(duration)}, null, patchRedirect, true, 2372, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // The layout root must be a TextView, or the cast fails; the application context lets this
        // run without an activity.
        TextView textView = (TextView) LayoutInflater.from(DYEnvConfig.application.getApplicationContext()).inflate(R.layout.view_toast, null);
        // The previous toast is cancelled before the field is replaced, so only one toast from
        // this class stays queued.
        Toast previous = toast;
        if (previous != null) {
            previous.cancel();
        }
        textView.setText(str);
        toast = new Toast(DYEnvConfig.application.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 70);
        setToastGravity(toast);
        // Any value other than LENGTH_LONG, such as 0 or 5, results in a short toast.
        if (duration != LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.setView(textView);
        toast.show();
    }
}
