/*
 * Counts words in mixed CJK and Latin text in one pass over code points, so a surrogate pair is
 * treated as a single character.
 */
package com.velsadex.slib.utils;

import android.util.Log;

/** Text measures. */
public class SText {
    private static final String TAG = "SText";
    private static final boolean DEBUG = false;
    private static void log(String msg) {if (DEBUG) Log.i(TAG, msg);}

    /**
     * Word count: each CJK character is one word, each other run of non-space characters is one.
     * CJK punctuation separates words like a space.
     */
    public static int count(String text) {
        if (text == null) return 0;
        int words = 0;
        boolean inRun = false;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            Character.UnicodeBlock b = Character.UnicodeBlock.of(cp);
            if (Character.isIdeographic(cp) || b == Character.UnicodeBlock.HIRAGANA
                    || b == Character.UnicodeBlock.KATAKANA || b == Character.UnicodeBlock.HANGUL_SYLLABLES) {
                // Ideographs, kana and Hangul syllables each count alone and end any run, so
                // "ab漢字cd" counts ab, 漢, 字 and cd for 4.
                words++;
                inRun = false;
            } else if (Character.isWhitespace(cp) || Character.isSpaceChar(cp)
                    || ((b == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || b == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) && !Character.isLetterOrDigit(cp))) {
                inRun = false;
            } else if (!inRun) {
                words++;
                inRun = true;
            }
        }
        return words;
    }
}
