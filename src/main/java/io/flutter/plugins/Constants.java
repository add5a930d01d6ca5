/*
 * Shared static flag and three integer codes, with no behavior.
 */
package io.flutter.plugins;

public class Constants {
    public static boolean isFront;
    public static final int SET_RED = 1;
    public static final int SET_BLUE = 2;
    public static final int SET_YELLOW = 3;
}
