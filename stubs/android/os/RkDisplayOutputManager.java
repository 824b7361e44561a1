package android.os;

/**
 * Stand-in for the box's display output manager, a device class that FloatballService reaches by
 * reflection. It keeps the picture-quality switch that setPqEnable sets; every instance shares it,
 * as the device does.
 */
public class RkDisplayOutputManager {
    private static boolean sPqEnabled = false;

    public int setPqEnable(boolean enable) {
        sPqEnabled = enable;
        return 0;
    }

    public static boolean isPqEnabled() {
        return sPqEnabled;
    }
}
