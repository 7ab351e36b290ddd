package ru.rennorio.pikabuclient.image.tiling;

/**
 * Set of methods to handle simple but useful mathematical calculations.
 */

public class MathUtils {

    /** Calculate the ceiling of the log value in base 2 */
    public static int ceilLog2(float value) {
        // Smallest i with 2^i >= value, e.g. 5 gives 3; values at or below 1 give 0.
        int i = 0;
        for (; i < 31; i++) {
            if ((1 << i) >= value) break;
        }
        return i;
    }

    /** Calculate the floor of the log value in base 2 */
    public static int floorLog2(float value) {
        // Largest i with 2^i <= value, e.g. 5 gives 2; values below 1 give -1.
        int i = 0;
        for (; i < 31; i++) {
            if ((1 << i) > value) break;
        }
        return i - 1;
    }

    /** Clamp a value between some lower and upper bound */
    public static int clamp(int x, int low, int high) {
        if (x > high) {
            return high;
        }
        return Math.max(x, low);
    }
}
