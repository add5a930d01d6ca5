/*
 * Holds the parameters and current state of one pressure test: start, end and step pressure, cycle
 * count, delay, repeat count, measuring mode, group and state. Beyond plain accessors, it derives
 * the target pressure and the product label from the group. It also reports a time range that ends
 * at the cycle count.
 */
package app.pressure.data;

import app.enums.GroupType;
import app.enums.MeasureMode;
import app.enums.TestState;

public class TestSettings {

    private float startPressure;
    private float endPressure;
    private float stepPressure;
    private int cycles;
    private int delay;
    private MeasureMode mode;
    private GroupType group;
    private boolean enabled;
    private TestState state;
    /**
     * Repeat starts at 1; mode, group and state stay null and the numeric fields stay 0 until they
     * are set.
     */
    private int repeat=1;

    public GroupType getGroup() {
        return group;
    }
    public MeasureMode getMode() {
        return mode;
    }
    public float getEndPressure() {
        return endPressure;
    }
    public float getStepPressure() {
        return stepPressure;
    }
    public float getStartPressure() {
        return startPressure;
    }
    public int getDelay() {
        return delay;
    }
    public TestState getState() {
        return state;
    }
    public int getRepeat() {
        return repeat;
    }
    public int getCycles() {
        return cycles;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setGroup(GroupType group) {
        this.group = group;
    }
    public void setMode(MeasureMode mode) {
        this.mode = mode;
    }
    public void setEndPressure(float endPressure) {
        this.endPressure = endPressure;
    }
    public void setStepPressure(float stepPressure) {
        this.stepPressure = stepPressure;
    }
    public void setStartPressure(float startPressure) {
        this.startPressure = startPressure;
    }
    public void setDelay(int delay) {
        this.delay = delay;
    }
    public void setState(TestState state) {
        this.state = state;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }
    public void setCycles(int cycles) {
        this.cycles = cycles;
    }
    /**
     * The group's test pressure: 8, 10 or 12, 0 without a group.
     */
    public int getTargetPressure() {
        // Plain == comparisons never throw, so a null group falls through every branch to 0, just
        // like NONE.
        if (group == GroupType.GROUP1) {
            return 8;
        } else if (group == GroupType.GROUP2) {
            return 10;
        } else if (group == GroupType.GROUP3) {
            return 12;
        }
        return 0;
    }
    /**
     * The product of the group, named as the settings name it: "8kg", "10kg" or "12kg".
     */
    public String getProduct() {
        // A group of NONE or null yields "0kg".
        return getTargetPressure() + "kg";
    }
    /**
     * The test runs from second 0 to the total time, cycles.
     */
    public int getStartTime() {
        return 0;
    }
    public int getEndTime() {
        // Neither delay nor repeat enters the end value; with cycles 5 and repeat 3 the end is
        // still 5.
        return cycles;
    }
}
