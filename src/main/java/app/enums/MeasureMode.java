/*
 * Lists the measuring modes a TestSettings holds: none, normal or smart.
 */
package app.enums;

public enum MeasureMode {
    NONE,
    NORMAL,
    SMART,
}
