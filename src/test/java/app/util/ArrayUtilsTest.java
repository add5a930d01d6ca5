/*
 * Checks ArrayUtils.contains on int and String arrays: ints match by value, strings by equals, a
 * null element matches a null key, and a null array gives false.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArrayUtilsTest {
    @Test
    public void containsFindsByValueAndEquality() {
        assertTrue(ArrayUtils.contains(new int[]{1, 2, 3}, 2));
        assertFalse(ArrayUtils.contains(new int[]{1, 2, 3}, 4));
        assertFalse(ArrayUtils.contains((int[]) null, 1));
        // new String gives a distinct object, so this match needs equals rather than identity.
        assertTrue(ArrayUtils.contains(new String[]{"a", new String("b")}, "b"));
        assertTrue(ArrayUtils.contains(new String[]{"a", null}, null));
        assertFalse(ArrayUtils.contains(new String[]{"a", null}, "c"));
        assertFalse(ArrayUtils.contains((String[]) null, "a"));
    }
}
