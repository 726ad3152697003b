/*
 * Checks that Md5.md5_32bit gives the standard MD5 digests of the empty string and "abc" as
 * lowercase hex.
 */
package com.jaltatec.library.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5Test {

    @Test
    public void md5Of32LowercaseHexDigits() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.md5_32bit(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.md5_32bit("abc"));
    }
}
