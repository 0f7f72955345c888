/*
 * Holds three color resource ids as static fields, assigned in the static initializer to
 * consecutive values in first, second, third order.
 */
package resources;

public abstract class ColorIds {
    public static int colorIdFirst;
    public static int colorIdSecond;
    public static int colorIdThird;

    static {
        ColorIds.colorIdFirst = 2131099782;
        ColorIds.colorIdSecond = 2131099783;
        ColorIds.colorIdThird = 2131099784;
    }
}
