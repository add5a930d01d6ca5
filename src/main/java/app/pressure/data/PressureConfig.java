/*
 * Holds six integer parameters that are sent as a six-byte array, together with zero offsets, a
 * fixed limit of 30 and a maxK read from shared preferences. Unlike BaseConfig, every parameter
 * has both a getter and a public setter, so callers can change any of the six values after
 * construction.
 */
package app.pressure.data;

import android.content.Context;

import com.smart.pressure.PressureApp;

public class PressureConfig {

    private int firstK = 8;
    private int secondK = 30;
    private int thirdK = 10;
    private int fourthK = 30;
    private int fifthK = 12;
    private int sixthK = 30;

    /**
     * Transient values stay out of Java serialization; only maxK is non-final, because the
     * constructor reassigns it.
     */
    private final transient int offsetA;
    private final transient int offsetB;
    private transient int maxK;
    private final transient int fixedLimit;

    public PressureConfig() {
        this.offsetA = 0;
        this.offsetB = 0;
        this.maxK = 16;
        this.fixedLimit = 30;

        // Reads through PressureApp's context on every construction; a stored "maxK" replaces 16,
        // and 16 remains when the key is missing.
        this.maxK = PressureApp.
                getInstance().
                getContext().
                getSharedPreferences("config",Context.MODE_PRIVATE).getInt("maxK",16);
        System.out.println("maxK:"+maxK);
    }

    /**
     * Bytes follow declaration order, firstK to sixthK; each cast keeps the low eight bits, so 300
     * would be sent as 44.
     */
    public byte[] toByteArray() {
        return new byte[]{
                (byte) firstK,
                (byte) secondK,
                (byte) thirdK,
                (byte) fourthK,
                (byte) fifthK,
                (byte) sixthK,
        };
    }

    public int getFirstK() {
        return firstK;
    }

    public int getThirdK() {
        return thirdK;
    }

    public int getFifthK() {
        return fifthK;
    }

    public int getMaxK() {
        return maxK;
    }

    public int getDefaultLimit() {
        return fixedLimit;
    }

    public int getOffsetA() {
        return offsetA;
    }

    public int getOffsetB() {
        return offsetB;
    }

    public int getSecondK() {
        return secondK;
    }

    public int getFourthK() {
        return fourthK;
    }

    public int getSixthK() {
        return sixthK;
    }

    public void setFirstK(int firstK) {
        this.firstK = firstK;
    }

    public void setThirdK(int thirdK) {
        this.thirdK = thirdK;
    }

    public void setFifthK(int fifthK) {
        this.fifthK = fifthK;
    }

    public void setSecondK(int secondK) {
        this.secondK = secondK;
    }

    public void setFourthK(int fourthK) {
        this.fourthK = fourthK;
    }

    public void setSixthK(int sixthK) {
        this.sixthK = sixthK;
    }
}
