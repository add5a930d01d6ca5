/*
 * Replaces seven BaseConfig defaults after its constructor runs; firstK becomes 12, secondK 5 and
 * fifthK 15.
 */
package app.pressure.data;

public class LargeConfig extends BaseConfig {
    public LargeConfig() {
        setFirstK(12);
        setSecondK(5);
        setFifthK(15);
        setEighthK(0);
        setEleventhK(0);
        setFourteenthK(0);
        setSeventhK(1);
    }
}
