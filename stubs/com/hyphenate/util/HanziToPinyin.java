/* Stand-in for the hyphenate IM SDK's pinyin helper (not served): splits a name into Han characters, spelled in pinyin by the platform's ICU transliterator, and other runs. */
package com.hyphenate.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Spells each Han character in lower-case pinyin, whereas the SDK's helper gives upper-case pinyin
 * targets, so "zhang" here stands where the SDK would give "ZHANG".
 */
public class HanziToPinyin {
    private static final HanziToPinyin INSTANCE = new HanziToPinyin();
    private Transliterator transliterator;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    /** One PINYIN token per Han character (lower case, no tones); other characters grouped into LATIN or UNKNOWN tokens. */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                flush(tokens, run, runType);
                String s = String.valueOf(c);
                tokens.add(new Token(Token.PINYIN, s, toPinyin(s)));
            } else if (c == ' ') {
                flush(tokens, run, runType);
            } else {
                int type = c < 128 ? Token.LATIN : Token.UNKNOWN;
                if (run.length() > 0 && type != runType) {
                    flush(tokens, run, runType);
                }
                runType = type;
                run.append(c);
            }
        }
        flush(tokens, run, runType);
        return tokens;
    }

    private static void flush(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            tokens.add(new Token(type, run.toString(), run.toString()));
            run.setLength(0);
        }
    }

    private synchronized String toPinyin(String han) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(han).trim().toLowerCase(Locale.ROOT);
    }
}
