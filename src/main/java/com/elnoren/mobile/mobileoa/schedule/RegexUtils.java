/*
 * Builds regular-expression fragments by wrapping strings in groups or character classes, and
 * returns the first match of a pattern in a string.
 */
package com.elnoren.mobile.mobileoa.schedule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * Concatenates each argument in its own parentheses with no separator, e.g. group("a", "b")
     * gives "(a)(b)"; no arguments give an empty string.
     */
    public static String group(String... args)
    {
        StringBuffer buffer = new StringBuffer();
        int i = args.length;
        for (int j = 0; ; j++)
        {
            if (j >= i)
                return buffer.toString();
            String str = args[j];
            buffer.append("(");
            buffer.append(str);
            buffer.append(")");
        }
    }

    /**
     * Like group but joined with "|", e.g. alternate("a", "b") gives "(a)|(b)".
     */
    public static String alternate(String... args)
    {
        StringBuffer buffer = new StringBuffer();
        int i = args.length;
        for (int j = 0; ; j++)
        {
            if (j >= i)
                return buffer.toString();
            String str = args[j];
            if (buffer.length() != 0)
                buffer.append("|");
            buffer.append("(");
            buffer.append(str);
            buffer.append(")");
        }
    }

    /**
     * The argument goes inside square brackets, so it is read as character-class content:
     * oneOrMore("0-9") gives "[0-9]+".
     */
    public static String oneOrMore(String str)
    {
        return new StringBuffer().append("[").append(str).append("]+").toString();
    }

    public static String zeroOrMore(String str)
    {
        return new StringBuffer().append("[").append(str).append("]*").toString();
    }

    /**
     * The pattern is compiled on every call; no match returns "", which cannot be told apart from
     * a match of the empty string.
     */
    public static String findFirst(String input, String regex)
    {
        Matcher matcher = Pattern.compile(regex).matcher(input);
        StringBuffer buffer = new StringBuffer();
        if (matcher.find())
            return buffer.append(String.valueOf(matcher.group())).toString();
        return "";
    }
}
