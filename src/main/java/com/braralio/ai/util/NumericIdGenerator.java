/*
 * Produces random nine-digit strings: the bounds 100,000,000 inclusive and 1,000,000,000 exclusive
 * keep the first digit nonzero. Repeats are possible.
 */
package com.braralio.ai.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 数字ID生成器
 */
public final class NumericIdGenerator {

    private NumericIdGenerator() {
    }

    /**
     * 生成9位数字ID，首位不为0
     */
    public static String generate9NumericId() {
        return String.valueOf(ThreadLocalRandom.current().nextInt(100_000_000, 1_000_000_000));
    }
}
