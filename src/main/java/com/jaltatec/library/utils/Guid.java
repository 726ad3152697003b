package com.jaltatec.library.utils;

import java.util.UUID;

/**
 * Record ids.
 */
public class Guid {

    /**
     * A random UUID without hyphens: 32 lowercase hex digits.
     */
    public static String genCompatGuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
