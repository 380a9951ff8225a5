/*
 * Turns the typed tag text into an array of tags.
 */
package com.galrabex.app.presentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tags typed as space-separated words.
 */
public class TagParser {

    /**
     * The non-empty words of the text.
     */
    public static String[] parse(String text) {
        List<String> tags = new ArrayList<>();
        // Leading whitespace makes split yield an empty first word, which the check below drops.
        // For example, "  a b" gives ["a", "b"]. A null text throws NullPointerException.
        for (String word : text.split("\\s+")) {
            if (!word.isEmpty()) {
                tags.add(word);
            }
        }
        return tags.toArray(new String[0]);
    }
}
