/*
 * Supplies two InputFilters for text fields; each returns an empty string to drop the whole
 * insertion and null to accept it unchanged.
 */
package com.telrarex.vkapp.util;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilters {

    public static InputFilter noQuotesFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null) {
                    // Only a lone space typed at the very start is dropped; spaces later in the
                    // text or pasted with other characters pass.
                    boolean startsFromSpace = (dstart == 0 && source.equals(" "));
                    // (?s) lets the dot cross line breaks, so a quote anywhere in multi-line
                    // pasted text rejects the whole paste.
                    if ((source + "").matches("(?s).*[\"'].*") || startsFromSpace) {
                        return "";
                    }
                }
                return null;
            }
        };
    }

    // Rejects input containing surrogate characters, such as emoji
    public static InputFilter noSurrogatesFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i< end; i++) {
                    if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
                        return "";
                    }
                }
                return null;
            }
        };
    }
}
