/*
 * Gives uniform random ints from one shared Random: nextInt(3) returns 0, 1 or 2, and n must be
 * positive.
 */
package com.pelneno.util;

import java.util.Random;

/**
 * 随机数
 */
public class RandomUtil {

    private static final Random random = new Random();

    /** 0 到 n-1 */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }
}
