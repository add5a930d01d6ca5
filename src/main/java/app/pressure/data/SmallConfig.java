/*
 * Applies the same overrides as its sibling configs except firstK, which becomes 10 here.
 */
package app.pressure.data;

public class SmallConfig extends BaseConfig {
    public SmallConfig() {
        setFirstK(10);
        setSecondK(5);
        setFifthK(15);
        setEighthK(0);
        setEleventhK(0);
        setFourteenthK(0);
        setSeventhK(1);
    }
}
