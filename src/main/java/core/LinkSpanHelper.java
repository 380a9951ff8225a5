/*
 * Appends text to a spannable builder and attaches one span covering just that text.
 */
package core;

import android.text.SpannableStringBuilder;

/**
 * Appends text that carries a span, such as a link.
 */
public class LinkSpanHelper {
    public static void appendLink(SpannableStringBuilder builder, String text, Object span, int flags) {
        // Taking the length before appending makes the span cover exactly the new text: a builder
        // holding "See " gets a span from 4 to 8 after "help" is appended.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(span, start, builder.length(), flags);
    }
}
