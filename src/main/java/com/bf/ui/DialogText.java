/*
 * Holds one two-element array of button label strings, built once in a static initializer.
 */
package com.bf.ui;

public final class DialogText {
    public static final String[] buttonLabels;

    static {
        String[] yesNo = { "\u662f", "\u5426" };
        buttonLabels = new String[]{ "\u786e\u8ba4", "\u8fd4\u56de" };
    }
}
