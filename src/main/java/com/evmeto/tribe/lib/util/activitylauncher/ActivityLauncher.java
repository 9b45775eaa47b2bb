package com.evmeto.tribe.lib.util.activitylauncher;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Starts an activity for a result and hands the result to a callback instead of the calling
 * activity's onActivityResult. A headless fragment added to the activity receives the result.
 */
public class ActivityLauncher {

    private static final String TAG = "ActivityLauncher";

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final ResultFragment fragment;

    private ActivityLauncher(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment found = (ResultFragment) fm.findFragmentByTag(TAG);
        if (found == null) {
            found = new ResultFragment();
            fm.beginTransaction().add(found, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment = found;
    }

    public static ActivityLauncher init(Activity activity) {
        return new ActivityLauncher(activity);
    }

    public void startActivityForResult(Intent intent, int requestCode, Callback callback) {
        fragment.start(intent, requestCode, callback);
    }

    /**
     * Keeps the callbacks by request code until their results come back.
     */
    public static class ResultFragment extends Fragment {

        private final SparseArray<Callback> callbacks = new SparseArray<>();

        void start(Intent intent, int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Callback callback = callbacks.get(requestCode);
            callbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
        }
    }
}
