/*
 * Applies the shared subclass overrides to BaseConfig; firstK stays 8, which matches the base
 * default.
 */
package app.pressure.data;

public class MediumConfig extends BaseConfig {
    public MediumConfig() {
        setFirstK(8);
        setSecondK(5);
        setFifthK(15);
        setEighthK(0);
        setEleventhK(0);
        setFourteenthK(0);
        setSeventhK(1);
    }
}
