/*
 * Checks the URL helpers under Robolectric: how appendParam picks its separator and encodes the
 * value, and how ParamsBuilder joins its pairs.
 */
package ru.rennorio.pikabuclient.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void appendParamPicksTheSeparatorAndEncodes() {
        assertEquals("https://pikabu.ru/?f=act", UrlUtils.appendParam("https://pikabu.ru/?", "f", "act"));
        // With no query yet, '?' is added; the space becomes '+' and '&' becomes %26, as in form
        // encoding.
        assertEquals("https://pikabu.ru/hot?f=a+b%26c", UrlUtils.appendParam("https://pikabu.ru/hot", "f", "a b&c"));
        assertEquals("a=1&b=2", new UrlUtils.ParamsBuilder().addParam("a", "1").addParam("b", "2").build());
    }
}
