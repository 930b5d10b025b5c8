/*
 * Holds a named equalizer preset, made up of its band gains and an icon resource, along with the
 * shared ten-value gain arrays that presets are built from.
 */
package app.equalizer;

public class EqPreset
{
    public String name;
    /**
     * Stored as given, so a preset built from one of the constants below shares that array;
     * writing an element changes it for every holder of that array.
     */
    public double[] gains;
    public int iconRes;

    public EqPreset(String name, double[] gains, int iconRes)
    {
        this.name = name;
        this.gains = gains;
        this.iconRes = iconRes;
    }

    /**
     * Each array has ten gains, one for each band; ZERO_GAINS is the flat curve.
     */
    public static final double[] ZERO_GAINS =
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static final double[] PRESET_1 =
            {5, 4.9, 4, 1, 2.2, 1.8, 3.5, 4.1, 3.5, 2.2};

    public static final double[] PRESET_2 =
            {5.5, 4.2, 3.5, 2.5, 1.2, 0, 0, 0, 0, 0};

    public static final double[] PRESET_3 =
            {-5.5, -4.2, -3.5, -2.5, -1.2, 0, 0, 0, 0, 0};

    public static final double[] PRESET_4 =
            {4.8, 3.8, 3, 2.5, -1.5, -1.5, 0, 2.2, 3.2, 3.8};

    public static final double[] PRESET_5 =
            {5, 4.2, 1.5, 3, -1, -1, 1.5, .5, 2, 3};

    public static final double[] PRESET_6 =
            {4, 3, 1.5, 2.2, -1.5, -1.5, 0, 1.5, 3, 3.8};

    public static final double[] PRESET_7 =
            {5, 4, 3, 1.5, -.5, -1, .5, 2.5, 3.5, 4.5};
}
