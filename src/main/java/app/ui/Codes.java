package app.ui;

public class Codes
{
    public static final byte CODE_NONE = -1, CODE_A = 1, CODE_B = 2, CODE_C = 3, CODE_ZERO = 0;
    /**
     * Key codes that different handsets send for the left and right soft keys. Both hold four
     * entries, since keyPressed walks rightSoftKeys with the length of leftSoftKeys.
     */
    public static short[] leftSoftKeys = { -6, 21, -21, -11 };
    public static short[] rightSoftKeys = { -7, 22, -22, -4 };
}
