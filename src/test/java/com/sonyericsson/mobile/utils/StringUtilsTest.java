/*
 * split breaks only on the whole separator and keeps empty fields. replace changes each match once
 * without rescanning its own output. replace, trim and trimToEmpty each handle null.
 */
package com.sonyericsson.mobile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void splitsOnTheWholeSeparator() {
        assertArrayEquals(new String[] {"Twitter", "Peep, for Android", "x"},
                StringUtils.split("Twitter|,|Peep, for Android|,|x", "|,|"));
        assertArrayEquals(new String[] {"a", "", "b"}, StringUtils.split("a,,b", ","));
        assertArrayEquals(new String[] {"abc"}, StringUtils.split("abc", "."));
    }

    @Test
    public void replacesEveryOccurrenceAndPassesNullThrough() {
        assertEquals("a &amp; b &amp;amp;", StringUtils.replace("a & b &amp;", "&", "&amp;"));
        // A null replacement leaves the text unchanged rather than deleting the match.
        assertEquals("{track}", StringUtils.replace("{track}", "{track}", null));
        assertNull(StringUtils.replace(null, "&", "&amp;"));
        assertNull(StringUtils.trim(null));
        assertEquals("", StringUtils.trimToEmpty(null));
    }
}
