/*
 * Tells a MultiAutoCompleteTextView where each space-separated word begins and ends.
 */
package com.galrabex.app.presentation;

import android.widget.MultiAutoCompleteTextView;

/**
 * Splits the tags text into space-separated tokens, so each word gets its own suggestions.
 */
public class TagTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        // Walks left to just after the previous space. For "road gravel" with the cursor at 9, it
        // stops at 5, the start of "gravel".
        while (i > 0 && text.charAt(i - 1) != ' ') {
            i--;
        }
        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        // Walks right to the next space or to the end of the text.
        while (i < text.length() && text.charAt(i) != ' ') {
            i++;
        }
        return i;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        // Appends a space after a picked suggestion, so the next word starts a new token.
        return text + " ";
    }
}
