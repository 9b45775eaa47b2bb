/*
 * Shows a spinning loading dialog as a DialogFragment. showLoadingDialog stores the message in the
 * fragment's arguments, and onCreateDialog reads it back whenever the dialog is built. Callers
 * keep the returned ILiveDialog to check on the dialog and close it.
 */
package tv.douyu.lib.ui.dialog2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Shows the shared dialogs.
 */
public class DialogUtil {

    /**
     * Each loading dialog is added under this one tag.
     */
    private static final String TAG_LOADING = "DialogUtil.loading";

    /**
     * Shows a spinning loading dialog with the given text.
     *
     * @return the dialog, to dismiss when the work is done
     */
    public static ILiveDialog showLoadingDialog(FragmentManager fragmentManager, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        // Arguments are kept when the fragment is recreated, unlike a field.
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        dialog.show(fragmentManager, TAG_LOADING);
        return dialog;
    }

    public static class LoadingDialog extends DialogFragment implements ILiveDialog {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            // Without arguments the dialog shows no message.
            dialog.setMessage(getArguments() != null ? getArguments().getString("message") : null);
            dialog.setIndeterminate(true);
            return dialog;
        }

        @Override
        public boolean isShowing() {
            // False until onCreateDialog has made the dialog.
            return getDialog() != null && getDialog().isShowing();
        }

        @Override
        public void dismiss() {
            // Allows state loss, so closing after the activity has saved its state doesn't throw.
            dismissAllowingStateLoss();
        }
    }
}
