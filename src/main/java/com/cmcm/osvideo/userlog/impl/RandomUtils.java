package com.cmcm.osvideo.userlog.impl;

import java.util.Random;

/**
 * Random numbers for the analytics SDK (sampling and report spacing).
 */
public final class RandomUtils {
    private static final Random random = new Random();

    public static double nextDouble() {
        return random.nextDouble();
    }

    public static int nextInt() {
        return random.nextInt();
    }

    /**
     * From 0 up to, not including, bound.
     */
    public static int nextInt(int bound) {
        return random.nextInt(bound);
    }

    /**
     * From min up to, not including, max.
     */
    public static int nextInt(int min, int max) {
        return min + random.nextInt(max - min);
    }
}
