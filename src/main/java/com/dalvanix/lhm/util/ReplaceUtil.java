/*
 * Masks strings with '*': replaceNameX keeps only the first character, and replaceCardId masks a
 * range of indices when both bounds are valid.
 */
package com.dalvanix.lhm.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceUtil {
    /***
     *
     * @describe: 保留第一个字符，其余字符替换为*
     */
    public static String replaceNameX(String name) {
        StringBuffer sb = new StringBuffer();
        // . 匹配除换行符以外的任意字符  {1} 表示前面的规则被匹配1次
        Pattern p = Pattern.compile(".{1}");
        Matcher m = p.matcher(name);
        int i = 0;
        while (m.find()) {
            i++;
            if (i == 1) {
                continue;
            }
            m.appendReplacement(sb, "*");
        }
        // appendTail copies whatever follows the last replaced match, so one-character input such
        // as "a" comes back unchanged.
        m.appendTail(sb);
        return sb.toString();
    }


    /***
     *
     * @describe: 将[start, end)范围内的字符替换为*
     */
    public static String replaceCardId(String cardId, int start, int end) {
        if (cardId == null || cardId.trim().isEmpty()) {
            return cardId;
        }
        int length = cardId.length();

        // Both bounds must lie in 0 to length-1, so an end equal to the length returns the input
        // unmasked; for length 18, start 6 and end 14 mask indices 6 to 13.
        if (start >= length || start < 0) {
            return cardId;
        }
        if (end >= length || end < 0) {
            return cardId;
        }

        // start may not exceed end. For length 9, start 7 and end 3 returns the input
        // unchanged.
        if (start > end) {
            return cardId;
        }

        char[] cs = cardId.toCharArray();
        for (int i = start; i < end; i++) {
            cs[i] = '*';
        }

        return new String(cs);
    }
}
