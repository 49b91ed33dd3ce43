/*
 * Turns a string into a lowercase pinyin key through the pinyin4j library. Each CJK character
 * becomes its toneless readings, ASCII letters stay as they are, and every other character becomes
 * empty. getPinyinSet combines these per-character candidate lists with cartesianProduct and keeps
 * only the first combination. toPinyinString joins the result into a comma-separated string,
 * returning "" for null or blank input.
 */
package com.daldania.xunle.util;

import java.util.HashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;


public class PinyinUtils {

    public static String joinPinyin(Set<String> pinyinSet) {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (String str : pinyinSet) {
            // A comma goes after every element but the last, in the set's iteration order.
            if (index == pinyinSet.size() - 1) {
                builder.append(str);
            } else {
                builder.append(str).append(",");
            }
            index++;
        }
        // Lowercases everything, including ASCII letters that getPinyinSet kept in upper case.
        return builder.toString().toLowerCase();
    }

    public static Set<String> getPinyinSet(String src) {
        if (src != null && !src.trim().equalsIgnoreCase("")) {
            char[] srcChar;
            srcChar = src.toCharArray();
            net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat hanYuPinOutputFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
            hanYuPinOutputFormat
                    .setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
            hanYuPinOutputFormat
                    .setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            hanYuPinOutputFormat
                    .setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
            // One candidate list per character. A list stays null if pinyin4j throws, and the
            // product stops at that point.
            String[][] temp = new String[src.length()][];
            for (int i = 0; i < srcChar.length; i++) {
                char c = srcChar[i];
                // The test covers a single character, so "+" matches it once; the range is the
                // basic CJK block.
                if (String.valueOf(c).matches("[\\u4E00-\\u9FA5]+")) {
                    try {
                        temp[i] = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(
                                srcChar[i], hanYuPinOutputFormat);
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                } else if (((int) c >= 65 && (int) c <= 90)
                        || ((int) c >= 97 && (int) c <= 122)) {
                    temp[i] = new String[]{String.valueOf(srcChar[i])};
                } else {
                    // An empty candidate keeps the position filled so the product can continue,
                    // and the character drops out of the result.
                    temp[i] = new String[]{""};
                }
            }
            // Example: "ab" gives [["a"],["b"]], which merges to ["ab"], so the set holds "ab".
            String[] pingyinArray = getFirstCombination(temp);
            Set<String> pinyinSet = new HashSet<String>();
            if (pingyinArray != null) {
                pinyinSet.add(pingyinArray[0]);
            }

            return pinyinSet;
        } else {
            return null;
        }
    }

    public static String[] getFirstCombination(String[][] ss) {
        // Returns the first list after merging, which holds every full combination when no list
        // was null.
        return cartesianProduct(ss)[0];
    }

    // Recursively merges the first two candidate lists into all their concatenations.
    private static String[][] cartesianProduct(String[][] ss) {
        // Example: [["a"],["x","y"],["c"]] becomes [["ax","ay"],["c"]] and then [["axc","ayc"]].
        // Recursion stops at a single list or at a null in the first two slots.
        if (ss.length >= 2 && ss[0] != null && ss[1] != null) {
            int len1 = ss[0].length;
            int len2 = ss[1].length;
            String[] s = new String[len1 * len2];
            int x = 0;
            for (int i = 0; i < len1; i++) {
                for (int j = 0; j < len2; j++) {
                    s[x] = ss[0][i] + ss[1][j];
                    x++;
                }
            }
            // The merged list takes slot 0 and the rest shift down by one, so each step shortens
            // the array by one.
            String[][] res = new String[ss.length - 1][];
            for (int i = 2; i < ss.length; i++) {
                res[i - 1] = ss[i];
            }
            res[0] = s;
            ss = cartesianProduct(res);
        }
        return ss;
    }

    public static String toPinyinString(String src) {
        Set<String> pinyinSet = getPinyinSet(src);
        if (pinyinSet == null) {
            return "";
        }
        return joinPinyin(pinyinSet);
    }

}
