/*
 * TextWatcher that rewrites the given EditText on each change to keep the text a plain decimal
 * number. It removes '.' when decimals are off, cuts fraction digits beyond decimalDigits, turns a
 * lone '.' into "0." and reduces a leading zero not followed by '.' to "0". It never registers
 * itself, so the caller adds it to the same EditText it was built with. Each setText re-enters
 * onTextChanged, where the corrected text passes every check unchanged.
 */
package com.dranorex.module.player.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

public class LimitDigitsEditText implements TextWatcher {


    public static PatchRedirect patchRedirect;

    public EditText editText;

    public int decimalDigits = 1;

    public boolean allowDecimal = true;

    public LimitDigitsEditText(EditText editText) {
        this.editText = editText;
    }


    /**
     * Both setters return this, so they can be chained after the constructor.
     */
    public LimitDigitsEditText setAllowDecimal(boolean allowDecimal) {
        this.allowDecimal = allowDecimal;
        return this;
    }

    public LimitDigitsEditText setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (PatchProxy.proxy(new Object[]{s, new Integer(start), new Integer(before), new Integer(count)}, this, patchRedirect, false, 4250, new Class[]{CharSequence.class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        if (!allowDecimal){
            if (s.toString().contains(".")){
                // For example, with decimals off "1.5" becomes "15" and the cursor moves to the
                // end.
                s = s.toString().replace(".","");
                editText.setText(s);
                editText.setSelection(s.length());
            }
        }
        if (s.toString().contains(".")) {
            // Fraction digits are the length minus 1 minus the point's index. With decimalDigits
            // 1, "3.45" gives 4-1-1=2, so it is cut at index+2 to "3.4". With 0, "3.4" becomes
            // "3.".
            if ((s.length() - 1) - (s.toString().indexOf(".")) > decimalDigits) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + decimalDigits + 1);
                editText.setText(s);
                editText.setSelection(s.length());
            }
        }

        //如果第一个输入小数点，则自动补0.
        if (s.toString().trim().equals(".")) {
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(2);
        }

        // s starts with "0" and its trimmed length exceeds 1, so s has at least two characters and
        // substring(1, 2) is safe. "05" becomes "0", while "0.5" is kept.
        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            //如果第一个输入的是0，则禁止输入
            if (!s.toString().substring(1, 2).equals(".")) {
                editText.setText(s.subSequence(0, 1));
                editText.setSelection(1);
                return;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
