/*
 * Full-screen, non-cancelable dialog that shows the personal-information protection text and holds
 * back start-up until the user chooses. createIfNotAccepted builds a dialog only while the
 * accepted flag in DYKV is false. Accepting stores that flag and starts AppInitManager's process;
 * declining dismisses the dialog and kills the app's own process. onCreate runs initWindow, which
 * sizes the window and then calls initViews, which inflates the layout, wires both buttons and
 * fills the protocol text.
 */
package cn.dalroro.university.lib.launch.home;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.dalroro.university.sdk.launch.R;

import com.dranorex.AppInitManager;
import com.evmeto.lib.utils.DYKV;

import tv.douyu.view.activity.webview.H5WebActivity;

public class PersonalInfoProtectionDialog extends AlertDialog {

    public View okButton;

    public TextView protocolContent;

    public View cancelButton;

    /**
     * Written only by the OK button and read by createIfNotAccepted; once true, no further dialog
     * is created.
     */
    public static final String PREF_KEY_PROTOCOL_ACCEPTED = "personal_info_protection_dialog_start";

    public PersonalInfoProtectionDialog(Context context) {
        super(context, R.style.UserProtocolDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            // The window fills the screen in both directions.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // Back and outside touches cannot close the dialog, so the two buttons are the only way
        // out.
        setCancelable(false);
        initViews();
    }

    private void initViews() {
        // The content view must be set before the findViewById calls, or they return null.
        setContentView(R.layout.layout_user_protocol_dialog);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DYKV.getInstance().putBoolean(PREF_KEY_PROTOCOL_ACCEPTED, true);
                // The start-up tasks wait for this flag: run them now, in this process.
                AppInitManager.getInstance().startProcess();
                PersonalInfoProtectionDialog.this.dismiss();
            }
        });
        protocolContent = findViewById(R.id.protocol_content);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoProtectionDialog.this.dismiss();
                // The flag stays false, so the dialog is created again on the next launch.
                Process.killProcess(Process.myPid());
            }
        });

        setProtocolText();
        // Key navigation starts on the accept button.
        okButton.requestFocus();
    }

    private void setProtocolText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getContext().getString(R.string.protocol_1));
        spannableStringBuilder.append("\n");
        spannableStringBuilder.append(getContext().getString(R.string.protocol_2));
        spannableStringBuilder.append("\n");
        spannableStringBuilder.append(getContext().getString(R.string.protocol_3));
        spannableStringBuilder.append("\n");
        spannableStringBuilder.append(getContext().getString(R.string.protocol_4));
        // This part becomes the link; its span bounds are taken right after appending it, running
        // from the builder's length minus its length to the builder's length. Example: 120
        // characters before, a 10-character link gives the span 120 to 130.
        String str = getContext().getString(R.string.protocol_4_3);
        spannableStringBuilder.append(str);
        spannableStringBuilder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                // Opens the linked document in H5WebActivity with a fixed title and address.
                H5WebActivity.start(getContext(), "\u9690\u79c1\u653f\u7b56", "https://www.app.example/m/privacy-policy", false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The link keeps the colour set by the ForegroundColorSpan but drops the default
                // underline.
                ds.setUnderlineText(false);
            }
        }, spannableStringBuilder.length() - str.length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#688DFF")), spannableStringBuilder.length() - str.length(),
                spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // With SPAN_INCLUSIVE_EXCLUSIVE, text appended at the span's end falls outside it, so this
        // trailing text is neither linked nor coloured.
        spannableStringBuilder.append(getContext().getString(R.string.protocol_4_4));
        spannableStringBuilder.append("\n");
        spannableStringBuilder.append(getContext().getString(R.string.protocol_5));

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        protocolContent.setMovementMethod(LinkMovementMethod.getInstance());
        protocolContent.setText(spannableStringBuilder);
    }

    /**
     * Returns null once the protocol was accepted, so callers must check for null before showing.
     */
    public static PersonalInfoProtectionDialog createIfNotAccepted(Context context) {
        if (!DYKV.getInstance().getBoolean(PREF_KEY_PROTOCOL_ACCEPTED, false)) {
            return new PersonalInfoProtectionDialog(context);
        }
        return null;
    }

}
