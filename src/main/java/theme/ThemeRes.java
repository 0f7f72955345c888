/*
 * Holds one public, non-final static theme resource id that any code can read or reassign.
 */
package theme;

public abstract class ThemeRes {
    public static int themeId = 2131689512;
}
