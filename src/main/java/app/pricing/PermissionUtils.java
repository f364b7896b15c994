package app.pricing;

public abstract class PermissionUtils {
    public static boolean isAllZero(final int[] payload) {
        // An empty array returns false, not true.
        if(payload.length < 1) return false;
        for (int nc : payload) if (nc != 0) return false;
        return true;
    }
}
