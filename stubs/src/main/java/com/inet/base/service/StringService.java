/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.service;

/**
 * String helpers.
 */
public abstract class StringService {

    /**
     * @param text the text
     * @return true for a non-null, non-empty text
     */
    public static boolean hasLength(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * Finds the part "name=value" in a list of parts separated by the separator. A value in
     * double quotes is kept whole, quotes included, even if it holds the separator.
     *
     * @param text the list of parts
     * @param name the name of the part
     * @param separator the char between two parts
     * @return the trimmed value, or an empty string if there is no such part
     */
    public static String getPartValue(String text, String name, char separator) {
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : 0;
            if (c == '"') {
                quoted = !quoted;
            } else if (i == text.length() || (c == separator && !quoted)) {
                String part = text.substring(start, i);
                int equals = part.indexOf('=');
                if (equals > 0 && part.substring(0, equals).trim().equals(name)) {
                    return part.substring(equals + 1).trim();
                }
                start = i + 1;
            }
        }
        return "";
    }
}
