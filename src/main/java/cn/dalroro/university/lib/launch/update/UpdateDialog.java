/*
 * The caller sets the version texts, type, cancel flag and callback before the dialog is first
 * shown, because onCreate reads them only once to fill the layout. Setter calls after that do not
 * change a dialog already created. Each button dismisses the dialog first and then notifies the
 * callback, which may be null.
 */
package cn.dalroro.university.lib.launch.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dalroro.university.sdk.launch.R;

/**
 * The update prompt: the new version and its change log, an update button (type 2, a build
 * already downloaded and checked: an install button) and, when the update is not forced, a
 * cancel button. Either button closes it.
 */
public class UpdateDialog extends Dialog {

    /**
     * The caller's answer to the prompt: update for the update or install button, onCancel for the
     * cancel button.
     */
    public interface EventCallBack {

        void update();

        void onCancel();
    }

    private String versionName;
    private String versionCode;
    private String changelog;
    /**
     * True unless the caller says otherwise; false hides the cancel button, so the only way on is
     * the update button.
     */
    private boolean canCancel = true;
    /**
     * 2 labels the button for installing; 1 and any other value label it for updating.
     */
    private int type = 1;
    private EventCallBack eventCallBack;

    public UpdateDialog(Context context) {
        super(context);
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEventCallBack(EventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.update_version)).setText(
                getContext().getString(R.string.update_version, versionName, versionCode));
        ((TextView) findViewById(R.id.update_changelog)).setText(changelog);
        TextView updateButton = findViewById(R.id.update_btn_update);
        updateButton.setText(type == 2 ? R.string.update_install : R.string.update_now);
        updateButton.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so anything the callback shows or
            // starts comes after this dialog has begun closing.
            dismiss();
            if (eventCallBack != null) {
                eventCallBack.update();
            }
        });
        View cancelButton = findViewById(R.id.update_btn_cancel);
        // GONE rather than INVISIBLE, so a hidden cancel button takes no space in the layout.
        cancelButton.setVisibility(canCancel ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (eventCallBack != null) {
                eventCallBack.onCancel();
            }
        });
        // Focus starts on the update button, so a remote's OK key chooses it.
        updateButton.requestFocus();
    }
}
