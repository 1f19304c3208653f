/*
 * Two integer mode values: 0 for the default mode and 1 for the alternate.
 */
package uz.asdgroup.spot.constants;

public class StatusCodes {
    public static int MODE_DEFAULT = 0;
    public static int MODE_ALTERNATE = 1;
}
