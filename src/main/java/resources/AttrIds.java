/*
 * Holds static int constants and eight int arrays of attribute ids, all assigned in the static
 * initializer when the class is first used. The class is abstract and has only static members, so
 * it is used through its fields rather than instantiated. Every field is public and not final, so
 * any code can reassign the constants or change the array contents.
 */
package resources;

public abstract class AttrIds {

    /**
     * attrIndexOne to attrIndexTen are set to 1 through 10 in order, and attrUnset is set to 0.
     */
    public static int attrIndexOne;
    public static int attrIndexTwo;
    public static int attrIndexThree;
    public static int attrIndexFour;
    public static int attrIndexFive;
    public static int attrIndexSix;
    public static int attrIndexSeven;
    public static int attrIndexEight;
    public static int attrIndexNine;
    public static int attrIndexTen;
    public static int attrUnset;

    /**
     * The arrays hold between two and twelve entries each, and styleableA and styleableG begin
     * with the same value.
     */
    public static int[] styleableA;
    public static int[] styleableB;
    public static int[] styleableC;
    public static int[] styleableD;
    public static int[] styleableE;
    public static int[] styleableF;
    public static int[] styleableG;
    public static int[] styleableH;

    static {
        AttrIds.attrIndexOne = 1;
        AttrIds.attrIndexTwo = 2;
        AttrIds.attrIndexThree = 3;
        AttrIds.attrIndexFour = 4;
        AttrIds.attrIndexFive = 5;
        AttrIds.attrIndexSix = 6;
        AttrIds.attrIndexSeven = 7;
        AttrIds.attrIndexEight = 8;
        AttrIds.attrIndexNine = 9;
        AttrIds.attrIndexTen = 10;
        AttrIds.attrUnset = 0;
        AttrIds.styleableA = new int[] { 16843173, 16843551, 2130903079 };
        AttrIds.styleableB = new int[] { 2130903310, 2130903473 };
        AttrIds.styleableC = new int[] { 16842931, 2130903315, 2130903316, 2130903318, 2130903362, 2130903372, 2130903373 };
        AttrIds.styleableD = new int[] { 2130903258, 2130903259, 2130903260, 2130903261, 2130903262, 2130903263 };
        AttrIds.styleableE = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903256, 2130903264, 2130903265, 2130903266, 2130903571 };
        AttrIds.styleableF = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        AttrIds.styleableG = new int[] { 16843173, 16844052 };
        AttrIds.styleableH = new int[] { 16842948, 16842993, 2130903249, 2130903250, 2130903251, 2130903252, 2130903253, 2130903314, 2130903440, 2130903461, 2130903467 };
    }
}
