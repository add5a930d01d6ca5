// Stand-in for androidx.core's Preconditions (androidx.core isn't served as a jar): the not-null
// check that returns its argument.
package androidx.core.util;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
