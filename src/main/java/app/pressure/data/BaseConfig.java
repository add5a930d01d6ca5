/*
 * Holds sixteen integer parameters, each emitted as one byte by toByteArray, plus fixed limits and
 * a maxK read from shared preferences. Subclasses run this constructor first and then override
 * selected parameters through the setters, so their values replace the defaults before any byte
 * array is built. Fields marked transient are left out of Java serialization, which keeps the
 * serialized form to the sixteen parameters.
 */
package app.pressure.data;

import android.content.Context;

import com.smart.pressure.PressureApp;

public class BaseConfig {

    /**
     * These are the defaults for the sixteen parameters; toByteArray emits them in this
     * declaration order, first to sixteenth.
     */
    private int firstK = 8;
    private int secondK = 30;
    private int thirdK = 10;
    private int fourthK = 0;
    private int fifthK = 30;
    private int sixthK = 10;
    private int seventhK = 0;
    private int eighthK = 30;
    private int ninthK = 10;
    private int tenthK = 0;
    private int eleventhK = 30;
    private int twelfthK = 10;
    private int thirteenthK = 0;
    private int fourteenthK = 30;
    private int fifteenthK = 10;
    private int sixteenthK = 0;

    private final transient int offsetA;
    private final transient int offsetB;
    private final transient int step;
    private transient int maxK;
    private final transient int limitB;
    private final transient int limit;

    public BaseConfig() {

        this.offsetA = 0;
        this.offsetB = 0;
        this.step = 1;
        this.maxK = 16;
        this.limitB = 30;
        this.limit = 20;

        // The key "maxK" in the private "config" preferences file overrides the 16 set just above,
        // and getInt falls back to 16 when the key is absent.
        this.maxK = PressureApp.
                getInstance().
                getContext().
                getSharedPreferences("config",Context.MODE_PRIVATE).getInt("maxK",16);

        System.out.println("maxK:"+maxK);
    }

    /**
     * Each cast keeps only the low eight bits, so 200 comes out as -56 and 256 as 0; values from 0
     * to 127 pass unchanged.
     */
    public byte[] toByteArray() {
        return new byte[]{
                (byte) firstK,
                (byte) secondK,
                (byte) thirdK,
                (byte) fourthK,
                (byte) fifthK,
                (byte) sixthK,
                (byte) seventhK,
                (byte) eighthK,
                (byte) ninthK,
                (byte) tenthK,
                (byte) eleventhK,
                (byte) twelfthK,
                (byte) thirteenthK,
                (byte) fourteenthK,
                (byte) fifteenthK,
                (byte) sixteenthK
        };
    }

    public int getThirdK() {
        return thirdK;
    }

    public int getSixthK() {
        return sixthK;
    }

    public int getFirstK() {
        return firstK;
    }

    public int getLimit() {
        return limit;
    }

    public int getMaxK() {
        return maxK;
    }

    public int getLimitB() {
        return limitB;
    }

    public int getStep() {
        return step;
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

    public int getFifthK() {
        return fifthK;
    }

    public void setThirdK(int thirdK) {
        this.thirdK = thirdK;
    }

    public void setSixthK(int sixthK) {
        this.sixthK = sixthK;
    }

    public void setSeventhK(int seventhK) {
        this.seventhK = seventhK;
    }

    public void setFirstK(int firstK) {
        this.firstK = firstK;
    }

    public void setSecondK(int secondK) {
        this.secondK = secondK;
    }

    public void setFifthK(int fifthK) {
        this.fifthK = fifthK;
    }

    /**
     * Only subclasses and this package can change the eighth, eleventh and fourteenth values;
     * fourth, ninth, tenth, twelfth, thirteenth, fifteenth and sixteenth have no setter here and
     * keep their defaults.
     */
    protected void setEighthK(int eighthK) {
        this.eighthK = eighthK;
    }

    protected void setEleventhK(int eleventhK) {
        this.eleventhK = eleventhK;
    }

    protected void setFourteenthK(int fourteenthK) {
        this.fourteenthK = fourteenthK;
    }
}
