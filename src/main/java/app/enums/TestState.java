/*
 * Lists test stages, from idle through testing to a qualified or unqualified result.
 */
package app.enums;

public enum TestState {
    IDLE,
    TESTING,
    RESULT_UNQUALIFIED,
    RESULT_QUALIFIED
}
