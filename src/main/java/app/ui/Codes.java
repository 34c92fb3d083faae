package app.ui;

public class Codes
{
    public static final byte CODE_NONE = -1, CODE_A = 1, CODE_B = 2, CODE_C = 3, CODE_ZERO = 0;
    /**
     * deltasX and deltasY are paired by index and hold four entries each.
     */
    public static short[] deltasX = { -6, 21, -21, -11 };
    public static short[] deltasY = { -7, 22, -22, -4 };
}
