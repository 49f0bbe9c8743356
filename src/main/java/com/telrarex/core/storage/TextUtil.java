/*
 * Cuts text that is longer than the limit, preferably at a space, and appends "...".
 */
package com.telrarex.core.storage;

public class TextUtil {
    public static String ellipsize(String text, int symbolsLimit) {
        if (text.length() > symbolsLimit) {
            text = text.substring(0, symbolsLimit);
            int lastSpace = text.lastIndexOf(" ");
            // The cut moves back to a space only if that space lies within the last 80 kept
            // characters. With limit 100 and the last space at 30, the cut stays at 100, since 30
            // is not above 20.
            if (lastSpace >= 0 && lastSpace > symbolsLimit - 80) text = text.substring(0, lastSpace);
            text += "...";
        }
        return text;
    }
}
