/*
 * Holds the normal-mode settings from Dart: three weight values and three time values, each kept
 * as the string that was sent. There are no setters or constructor arguments, so the fields can
 * only be filled by reflection, such as a JSON parser, and are read through the getters.
 */
package io.flutter.plugins.entry;

/**
 * The normal-mode settings the Dart side sends; field names are its JSON keys.
 */
public class PressureSettingEntry {
    private String weightValue;
    private String weight2Value;
    private String weight3Value;
    private String timeValue;
    private String time2Value;
    private String time3Value;

    public String getWeightValue() {
        return weightValue;
    }

    public String getWeight2Value() {
        return weight2Value;
    }

    public String getWeight3Value() {
        return weight3Value;
    }

    public String getTimeValue() {
        return timeValue;
    }

    public String getTime2Value() {
        return time2Value;
    }

    public String getTime3Value() {
        return time3Value;
    }
}
