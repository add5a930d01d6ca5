// Stand-in for androidx.core's Preconditions under its obfuscated name (androidx.core isn't served
// as a jar): g() is the not-null check that returns its argument.
package androidx.core.util;

public final class e_2 {
    public static <T> T g(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
