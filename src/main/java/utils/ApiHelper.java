package utils;

/**
 * Holds the key of the hidden font bundle that AppUtils.decryptAssets reads. The tree does not
 * hold that key, so a() gives none and decryptAssets refuses; the fonts come from FontManager's
 * files instead.
 */
public class ApiHelper {
    public static String a() {
        return "";
    }
}
