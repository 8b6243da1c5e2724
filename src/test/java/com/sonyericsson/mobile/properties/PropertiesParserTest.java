/*
 * Sends one stream through PropertiesParser, with comment and blank lines, CRLF, a colon
 * separator, a continuation, an escape, an empty value and a repeated key.
 */
package com.sonyericsson.mobile.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class PropertiesParserTest {

    @Test
    public void readsAPropertiesStream() throws Exception {
        String text = "# comment\n\nerrorOpeningConnector = 1002\r\nurl:http://h/a=b\n"
                + "long=one \\\n    two\nescaped=a\\tb\nempty=\nerrorOpeningConnector=1003\n";
        PropertiesParser parser = new PropertiesParser();
        assertTrue(parser.initProperties(new ByteArrayInputStream(text.getBytes("UTF-8"))));

        // Four remain: the empty value is dropped, and the repeated key keeps index 0 but takes
        // the later value 1003.
        assertEquals(4, parser.getNumberOfProperties());
        assertEquals("1003", parser.getProperty("errorOpeningConnector").getValue());
        assertEquals("errorOpeningConnector", parser.getProperty(0).getKey());
        // Only the first separator splits the line, so "=" stays in the value.
        assertEquals("http://h/a=b", parser.getProperty("url").getValue());
        // The continuation drops the next line's leading spaces, giving "one " plus "two".
        assertEquals("one two", parser.getProperty("long").getValue());
        assertEquals("a\tb", parser.getProperty("escaped").getValue());
        assertNull(parser.getProperty("empty"));
    }
}
