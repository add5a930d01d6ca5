/*
 * Pairs an integer min with a float value as one history entry; toString prints both, for example
 * HistoryData{min=3, value=1.5}.
 */
package app.pressure.data;

public class HistoryData {
    private int min;
    private float value;

    public int getMin() {
        return min;
    }

    public float getValue() {
        return value;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "HistoryData{" +
                "min=" + min +
                ", value=" + value +
                '}';
    }
}
