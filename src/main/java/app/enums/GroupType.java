/*
 * Lists test groups; TestSettings maps GROUP1 to GROUP3 onto pressures 8, 10 and 12.
 */
package app.enums;

public enum GroupType {
    NONE,
    GROUP1,
    GROUP2,
    GROUP3
}
