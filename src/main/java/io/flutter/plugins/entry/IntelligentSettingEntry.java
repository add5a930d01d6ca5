package io.flutter.plugins.entry;

/**
 * The smart-mode settings the Dart side sends; field names are its JSON keys.
 */
public class IntelligentSettingEntry {
    private String type;
    private String weightValue;
    private String drop2Value;
    private String timeValue;
    private String time2Value;

    public String getType() {
        return type;
    }

    public String getWeightValue() {
        return weightValue;
    }

    public String getDrop2Value() {
        return drop2Value;
    }

    public String getTimeValue() {
        return timeValue;
    }

    public String getTime2Value() {
        return time2Value;
    }
}
