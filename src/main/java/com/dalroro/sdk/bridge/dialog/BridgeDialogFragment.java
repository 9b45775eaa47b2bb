package com.dalroro.sdk.bridge.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

/**
 * Dialog fragment that shows a cancelable SweetAlertDialog titled with the "title" argument.
 */
public class BridgeDialogFragment extends DialogFragment {

    /**
     * The dialog created in {@link #onCreateDialog(Bundle)}.
     */
    public SweetAlertDialog sweetAlertDialog;

    /**
     * Creates the dialog and sets its title from the fragment's "title" argument.
     * @return the created dialog
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When the patch redirect reports support, its result is returned as the dialog and the
        // body below does not run.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{savedInstanceState},this,patchRedirect,false,4133,new Class[]{Bundle.class},Dialog.class);
        if(proxyResult.isSupport){
            return (Dialog)proxyResult.result;
        }
        // Kept in a field so setDialogTitle can change the title after the dialog is created.
        sweetAlertDialog = new SweetAlertDialog(getContext(), 5);
        sweetAlertDialog.setCancelable(true);
        String dialogTitle = this.getArguments().getString("title");
        sweetAlertDialog.setTitleText(dialogTitle);
        return sweetAlertDialog;
    }

    /**
     * Sets the title of the dialog, if it has been created.
     * @param newDialogTitle the dialog title to be set
     */
    public void setDialogTitle(String newDialogTitle) {
        if (PatchProxy.proxy(new Object[]{newDialogTitle}, this, patchRedirect, false, 4134, new Class[]{String.class}, void.class).isSupport) {
            return;
        }
        // Null until onCreateDialog has run, so an earlier call changes nothing and the title is
        // not stored.
        if (sweetAlertDialog != null) {
            sweetAlertDialog.setTitleText(newDialogTitle);
        }
    }


    /* 补丁 */
    public static PatchRedirect patchRedirect;
}
