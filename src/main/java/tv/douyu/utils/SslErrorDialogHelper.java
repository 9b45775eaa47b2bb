/*
 * Answers a WebView certificate error by asking the user. handleSslError either cancels at once or
 * shows a dialog whose two buttons and cancel listener each end the request through the
 * SslErrorHandler.
 */
package tv.douyu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.evmeto.module.h5.R;

/**
 * Asks the user whether to go on loading a page whose certificate failed the check. Leaving the
 * dialog any way but "continue" cancels the load.
 */
public class SslErrorDialogHelper {

    public void handleSslError(WebView view, final SslErrorHandler handler, SslError error) {
        Context context = view.getContext();
        // A dialog needs a live Activity window; with any other context, or an Activity that is
        // finishing, the load is cancelled without asking.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            handler.cancel();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.h5_ssl_error_title)
                .setMessage(R.string.h5_ssl_error_message)
                .setPositiveButton(R.string.h5_ssl_error_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Goes on loading the page despite the failed check.
                        handler.proceed();
                    }
                })
                .setNegativeButton(R.string.h5_ssl_error_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back cancels the dialog without a button, so this still answers the
                        // handler and the request is never left open.
                        handler.cancel();
                    }
                })
                .show();
    }
}
