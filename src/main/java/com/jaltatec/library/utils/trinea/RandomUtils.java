/*
 * Builds random strings of upper- and lower-case ASCII letters from one shared Random.
 */
package com.jaltatec.library.utils.trinea;

import java.util.Random;

/**
 * Random text.
 */
public class RandomUtils {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    /**
     * length letters drawn from a-z and A-Z.
     */
    public static String getRandomLetters(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(52) gives an index from 0 to 51, so each of the 52 letters is equally
            // likely; a length of 0 gives "".
            sb.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return sb.toString();
    }
}
