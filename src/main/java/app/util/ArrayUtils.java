/*
 * Offers linear membership tests for int arrays and object arrays, stopping at the first match.
 */
package app.util;

import java.util.Objects;

public final class ArrayUtils {
    public static boolean contains(int[] ints, int val) {
        // A null array holds nothing, so it yields false rather than throwing.
        if (ints == null) {
            return false;
        }
        for (int v : ints) {
            if (v == val) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean contains(T[] ts, T val) {
        // A null array gives false, and a null val matches a null element.
        if (ts != null) {
            for (T t : ts) {
                // Matching goes through Objects.equals, not reference ==.
                if (Objects.equals(t, val)) {
                    return true;
                }
            }
        }
        return false;
    }
}
