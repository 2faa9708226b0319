/*
 * Builds a TextWatcher that rewrites an EditText's content to fit a mask on every change, and
 * strips the mask characters back out of a text.
 */
package com.quasavel.quasavel.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks for documents, CEP and phones: '#' in a mask stands for one digit, any other
 * character is written as typed.
 */
public class MaskEditUtil {

    public static TextWatcher mask(final EditText editText, final String mask) {
        return new TextWatcher() {
            private boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below fires onTextChanged again, and this flag makes that nested call
                // return at once instead of looping.
                if (isUpdating) {
                    return;
                }
                String digitos = unmask(s.toString());
                StringBuilder mascarado = new StringBuilder();
                int i = 0;
                // Walks the mask until the digits run out: with mask ###.###.###-## and typed 1234
                // the text becomes 123.4, while 123 gets no trailing dot. Digits beyond the mask's
                // # slots are dropped.
                for (char m : mask.toCharArray()) {
                    if (i >= digitos.length()) {
                        break;
                    }
                    mascarado.append(m == '#' ? digitos.charAt(i++) : m);
                }
                if (!mascarado.toString().equals(s.toString())) {
                    isUpdating = true;
                    editText.setText(mascarado);
                    // Moves the cursor after the last character, because setText resets its
                    // position.
                    editText.setSelection(mascarado.length());
                    isUpdating = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /** The text without the mask characters. */
    public static String unmask(String s) {
        return s.replaceAll("[.\\-/() ]", "");
    }
}
