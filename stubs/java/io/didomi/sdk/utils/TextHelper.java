package io.didomi.sdk.utils;

import java.util.regex.Pattern;

/**
 * Stand-in for the consent SDK's text helpers used by the notice and the TV screens.
 */
public class TextHelper {
    private static final Pattern LINK_TAGS = Pattern.compile("(?i)</?a\\b[^>]*>");
    private static final Pattern TWO_LETTERS = Pattern.compile("^[A-Za-z]{2}$");

    /**
     * Removes the link tags and keeps their text: the TV screens can't follow links.
     */
    public static String getHtmlWithoutLinks(String html) {
        return LINK_TAGS.matcher(html).replaceAll("");
    }

    public static boolean isTwoLetters(String text) {
        return TWO_LETTERS.matcher(text).matches();
    }

    /**
     * Drops the blank lines and spaces at the end, such as the ones closing block tags leave.
     */
    public static CharSequence noTrailingWhiteLines(CharSequence text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }
}
