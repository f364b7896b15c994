/*
 * Returns true only for a non-empty array whose every entry is 0; an empty array gives false.
 */
package app.pricing;

public abstract class PermissionUtils {
    public static boolean isAllZero(final int[] grantResults) {
        if(grantResults.length < 1) return false;
        for (int result : grantResults) if (result != 0) return false;
        return true;
    }
}
