/*
 * Generates random passwords with SecureRandom. Every position is first drawn from the combined
 * pool. For lengths of 3 or more, the first three positions are then replaced with one character
 * from each class, and the array is shuffled.
 */
package com.callevex.uframe.web.common.util;

import java.security.SecureRandom;

/**
 * 密码工具类
 */
public class PasswordUtil {

    /**
     * The pools leave out l, o, I, O, 0 and 1, which gives 56 characters in total.
     */
    private static final String LOWER = "abcdefghijkmnpqrstuvwxyz";
    private static final String UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String DIGIT = "23456789";
    private static final String ALL = LOWER + UPPER + DIGIT;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成随机密码，由大小写字母和数字组成，长度不小于3时三类字符各至少一个
     *
     * @param length 密码长度
     * @return 随机密码
     */
    public static String createPassword(int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = randomChar(ALL);
        }
        // Lengths 1 and 2 use the combined pool only, with no class guarantee, and length 0
        // returns an empty string.
        if (length >= 3) {
            chars[0] = randomChar(LOWER);
            chars[1] = randomChar(UPPER);
            chars[2] = randomChar(DIGIT);
            // 打乱顺序
            for (int i = length - 1; i > 0; i--) {
                // A Fisher–Yates swap with j in 0..i moves the three forced characters to random
                // positions.
                int j = RANDOM.nextInt(i + 1);
                char tmp = chars[i];
                chars[i] = chars[j];
                chars[j] = tmp;
            }
        }
        return new String(chars);
    }

    private static char randomChar(String source) {
        return source.charAt(RANDOM.nextInt(source.length()));
    }
}
