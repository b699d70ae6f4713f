/*
 * Formats the text of an EditText as the user types, following a pattern in which each '#' is a
 * slot for one raw character and any other character is a literal. insert builds a TextWatcher
 * that strips existing literals with unmask, rebuilds the text from the mask, and writes it back
 * into the field. The watcher remembers the last raw text so it can tell typing from deleting.
 */
package com.soldanex.orders.componentes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mask {
    /**
     * Removes every '.', '-', '/', '(' and ')'; for example "(12) 3.4-5" becomes "12 345".
     */
    public static String unmask(String value) {
        return value
                .replaceAll("[.]", "")
                .replaceAll("[-]", "")
                .replaceAll("[/]", "")
                .replaceAll("[(]", "")
                .replaceAll("[)]", "");
    }

    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            // Set just before the watcher calls its own setText, so that the change it triggers is
            // ignored once.
            boolean isUpdating;
            // Raw text after the last formatting; comparing its length with the new raw text tells
            // whether the input grew.
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = unmask(s.toString());
                String mascara = "";

                // Skip the change caused by our own setText below
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }

                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Literals are inserted only while the raw text is growing or the field is
                    // exactly mask-length; when shrinking, each mask position takes the next raw
                    // character. For example, with mask "###.###", old "123" and new raw "1234",
                    // this yields "123.4".
                    if (m != '#' && (str.length() > old.length() || s.length() == mask.length())) {
                        mascara += m;
                    } else {
                        try {
                            mascara += str.charAt(i);
                            i++;
                        } catch (Exception e) {
                            break;
                        }
                    }
                }

                // setText calls onTextChanged again right away, so the flag must be set first for
                // that call to return early.
                isUpdating = true;
                ediTxt.setText(mascara);
                // Keeps the cursor after the last character, because setText would otherwise move
                // it.
                ediTxt.setSelection(mascara.length());
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

    }
}
